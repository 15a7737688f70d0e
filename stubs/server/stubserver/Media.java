package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Makes the files that rows name as "{host}files/NAME" (a query string aside), the first time a
 * row is answered: a one-page PDF, a small PNG, or the row's article as an HTML page.
 */
class Media {

	private static final String PREFIX = "{host}files/";

	/** makes the files row names that the server does not hold yet; returns row */
	static Map<String, String> serve(StubServer s, Map<String, String> row) throws IOException {
		for (String value : row.values()) {
			if (value == null || !value.startsWith(PREFIX)) {
				continue;
			}
			String name = value.substring(PREFIX.length()).split("\\?")[0];
			if (s.hasFile(name)) {
				continue;
			}
			if (name.endsWith(".pdf")) {
				s.addFile(name, pdf(name));
			} else if (name.endsWith(".png")) {
				s.addFile(name, png(name));
			} else if (name.endsWith(".html")) {
				String page = "<html><head><meta charset=\"utf-8\"></head><body><h1>" + row.getOrDefault("title", row.get("name"))
						+ "</h1><p>" + row.getOrDefault("content", "") + "</p></body></html>";
				s.addFile(name, page.getBytes(StandardCharsets.UTF_8));
			}
		}
		return row;
	}

	/** a valid one-page PDF that prints text */
	static byte[] pdf(String text) {
		String stream = "BT /F1 24 Tf 72 760 Td (" + text + ") Tj ET";
		String[] objects = { "<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
				"<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>" };
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int i = 0; i < objects.length; i++) {
			xref.append(String.format("%010d 00000 n \n", pdf.length()));
			pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
				.append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	/** plain colours for pictures, none of them the action bar's */
	private static final int[] COLOURS = { 0x4682B4, 0x2E8B57, 0xDAA520, 0x6A5ACD, 0x708090 };

	/** a block in a colour picked by the file's name */
	static byte[] png(String name) throws IOException {
		BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(new Color(COLOURS[Math.floorMod(name.hashCode(), COLOURS.length)]));
		g.fillRect(0, 0, 80, 60);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
