package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for com.joanzapata.pdfview.PDFView (android-pdfview, a PDF renderer no registry serves):
 * a plain view that checks the file is a PDF (it throws otherwise) and shows its page count. Only
 * the members the app calls.
 */
public class PDFView extends TextView {

	/**
	 * Matching the raw bytes counts only page objects stored uncompressed, so pages kept in
	 * compressed object streams (allowed since PDF 1.5) are missed and the count can be 0. The
	 * library parses and renders every page.
	 */
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?!s)");

	public PDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Configurator fromFile(File file) {
		return new Configurator(file);
	}

	public class Configurator {
		private final File file;
		private int defaultPage;

		private Configurator(File file) {
			this.file = file;
		}

		public Configurator defaultPage(int page) {
			defaultPage = page;
			return this;
		}

		/** reads the file and shows the default page's number and the page count */
		public void load() {
			String text;
			try {
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			if (!text.startsWith("%PDF-")) {
				throw new IllegalArgumentException(file + " is not a PDF");
			}
			int pages = 0;
			for (Matcher m = PAGE.matcher(text); m.find();) {
				pages++;
			}
			setText("第" + (defaultPage + 1) + "页，共" + pages + "页");
		}
	}
}
