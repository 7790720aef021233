/*
 * Maps Tag objects to the TAG SQLite table for greenDAO. createTable and dropTable manage the
 * schema, bindValues writes a Tag's eight fields into a statement, and readEntity rebuilds a Tag
 * from a cursor row. Properties, the CREATE TABLE column list, the bind indexes and the read
 * offsets all address columns by position, so a column that is added or moved must be changed in
 * all four places. With Void as the key type and every key method returning null, rows are never
 * read by key.
 */
package com.selrotia.pet.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 贴纸菜单标签表操作类。同一个id可出现在不同菜单下，所以没有主键。
 */
public class TagDao extends AbstractDao<Tag, Void> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "TAG";

    /**
     * The ordinals match the cursor offsets in readEntity, and each property is declared with
     * primaryKey false.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Menu_name = new Property(1, String.class, "menu_name", false, "MENU_NAME");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Is_lock = new Property(3, Integer.class, "is_lock", false, "IS_LOCK");
        public final static Property Picture = new Property(4, String.class, "picture", false, "PICTURE");
        public final static Property Sort = new Property(5, Integer.class, "sort", false, "SORT");
        public final static Property Use_num = new Property(6, String.class, "use_num", false, "USE_NUM");
        public final static Property Intro = new Property(7, String.class, "intro", false, "INTRO");
    }

    public TagDao(DaoConfig config) {
        super(config);
    }

    public TagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When the flag is true the statement becomes CREATE TABLE IF NOT EXISTS "TAG", which does
        // nothing if the table already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // No column has a constraint, so identical rows, including repeated IDs, are all accepted.
        db.execSQL("CREATE TABLE " + constraint + "\"TAG\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"MENU_NAME\" TEXT," + // 1: menu_name
                "\"NAME\" TEXT," + // 2: name
                "\"IS_LOCK\" INTEGER," + // 3: is_lock
                "\"PICTURE\" TEXT," + // 4: picture
                "\"SORT\" INTEGER," + // 5: sort
                "\"USE_NUM\" TEXT," + // 6: use_num
                "\"INTRO\" TEXT);"); // 7: intro
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TAG\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Tag entity) {
        // Clearing first stops a value bound for an earlier entity from surviving when this
        // entity's field is null, and the unbound parameter is then written as NULL.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Parameter indexes are 1-based, running from id at 1 to intro at 8.
            stmt.bindLong(1, id);
        }
        String menu_name = entity.getMenu_name();
        if (menu_name != null) {
            stmt.bindString(2, menu_name);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        Integer is_lock = entity.getIs_lock();
        if (is_lock != null) {
            // is_lock is an Integer, so its value is stored exactly as it is and is not narrowed
            // to 0 or 1.
            stmt.bindLong(4, is_lock);
        }
        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(5, picture);
        }
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(6, sort);
        }
        String use_num = entity.getUse_num();
        if (use_num != null) {
            stmt.bindString(7, use_num);
        }
        String intro = entity.getIntro();
        if (intro != null) {
            stmt.bindString(8, intro);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so nothing is read.
        return null;
    }

    @Override
    public Tag readEntity(Cursor cursor, int offset) {
        // Each field is read from column offset+n, and a NULL cell maps to null; with offset 0, a
        // row beginning (5, NULL, ...) gives id 5 and menu_name null.
        return new Tag( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // menu_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // is_lock
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picture
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sort
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // use_num
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // intro
        );
    }

    @Override
    public void readEntity(Cursor cursor, Tag entity, int offset) {
        // Builds a temporary Tag and then copies all eight fields, so the existing values in
        // entity are replaced, nulls included.
        Tag read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setMenu_name(read.getMenu_name());
        entity.setName(read.getName());
        entity.setIs_lock(read.getIs_lock());
        entity.setPicture(read.getPicture());
        entity.setSort(read.getSort());
        entity.setUse_num(read.getUse_num());
        entity.setIntro(read.getIntro());
    }

    @Override
    protected Void updateKeyAfterInsert(Tag entity, long rowId) {
        // The SQLite rowId is dropped because Tag has no key field to receive it.
        return null;
    }

    @Override
    public Void getKey(Tag entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
