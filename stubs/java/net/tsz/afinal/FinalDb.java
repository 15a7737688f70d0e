package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for net.tsz.afinal.FinalDb (afinal's small ORM, which no registry serves): each entity
 * class is a table named after the class, its text and int fields (inherited ones too) are the
 * columns and the field "id" is the key; an int id of 0 is counted up by the database on save. Stored with Android's SQLite; values are bound as parameters. Only the members the app
 * calls.
 */
public class FinalDb {

	private static final Map<String, FinalDb> dbs = new HashMap<String, FinalDb>();

	private final SQLiteDatabase db;
	private final Set<Class<?>> tables = new HashSet<Class<?>>();

	private FinalDb(SQLiteDatabase db) {
		this.db = db;
	}

	/** the database dbName among the app's databases, one instance per file */
	public static synchronized FinalDb create(Context context, String dbName) {
		File file = context.getDatabasePath(dbName);
		FinalDb finalDb = dbs.get(file.getPath());
		if (finalDb == null || !finalDb.db.isOpen()) {
			file.getParentFile().mkdirs();
			finalDb = new FinalDb(SQLiteDatabase.openOrCreateDatabase(file, null));
			dbs.put(file.getPath(), finalDb);
		}
		return finalDb;
	}

	public void save(Object entity) {
		ContentValues values = values(entity);
		boolean counted = Integer.valueOf(0).equals(values.get("id"));
		if (counted) {
			values.remove("id");
		}
		long row = db.insert(table(entity.getClass()), null, values);
		// Writing the generated row id back into the entity goes beyond afinal's save. In afinal,
		// only saveBindId binds the new id.
		if (counted) {
			set(entity, "id", (int) row);
		}
	}

	/** rewrites the row with the entity's id */
	public void update(Object entity) {
		ContentValues values = values(entity);
		db.update(table(entity.getClass()), values, "id = ?", new String[] { values.getAsString("id") });
	}

	public <T> T findById(Object id, Class<T> clazz) {
		List<T> list = query(clazz, "id = ?", new Object[] { id }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	public <T> List<T> findAllASC(Class<T> clazz, String orderBy) {
		return query(clazz, null, null, orderBy + " ASC");
	}

	public <T> List<T> findAllDESC(Class<T> clazz, String orderBy) {
		return query(clazz, null, null, orderBy + " DESC");
	}

	/** the rows where holds, its "?" bound to args in turn */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where, Object... args) {
		return query(clazz, where, args, null);
	}

	public <T> List<T> findAllByWhereAsc(Class<T> clazz, String where, String orderBy, Object... args) {
		return query(clazz, where, args, orderBy + " ASC");
	}

	private <T> List<T> query(Class<T> clazz, String where, Object[] args, String orderBy) {
		String[] bound = null;
		if (args != null && args.length > 0) {
			bound = new String[args.length];
			for (int i = 0; i < args.length; i++) {
				bound[i] = String.valueOf(args[i]);
			}
		}
		List<T> list = new ArrayList<T>();
		Cursor cursor = db.query(table(clazz), null, where, bound, null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.getDeclaredConstructor().newInstance();
				for (Field f : fields(clazz)) {
					int i = cursor.getColumnIndex(f.getName());
					if (f.getType() == String.class) {
						f.set(entity, cursor.getString(i));
					} else {
						f.setInt(entity, cursor.getInt(i));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return list;
	}

	/** the table of clazz, made when first used */
	private synchronized String table(Class<?> clazz) {
		// The table is named by the simple class name. Without a @Table annotation, afinal uses
		// the full class name with dots turned to underscores, so the two name the same entity's
		// table differently.
		String name = clazz.getSimpleName();
		if (tables.add(clazz)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
			String comma = "";
			for (Field f : fields(clazz)) {
				sql.append(comma).append(f.getName()).append(f.getType() == String.class ? " TEXT" : " INTEGER");
				if (f.getName().equals("id")) {
					sql.append(" PRIMARY KEY");
				}
				comma = ", ";
			}
			db.execSQL(sql.append(")").toString());
		}
		return name;
	}

	private static List<Field> fields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = clazz; c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				// Only String and int fields become columns, and fields of any other type are
				// skipped without notice. afinal also maps types such as long, boolean, double and
				// Date.
				boolean simple = f.getType() == String.class || f.getType() == int.class;
				if (simple && (f.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
					f.setAccessible(true);
					fields.add(f);
				}
			}
		}
		return fields;
	}

	private static ContentValues values(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : fields(entity.getClass())) {
				Object value = f.get(entity);
				if (value instanceof Integer) {
					values.put(f.getName(), (Integer) value);
				} else {
					values.put(f.getName(), (String) value);
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	private static void set(Object entity, String name, int value) {
		for (Field f : fields(entity.getClass())) {
			if (f.getName().equals(name)) {
				try {
					f.setInt(entity, value);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
