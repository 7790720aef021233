/*
 * Maps Font objects to and from the FONT SQLite table for greenDAO. createTable and dropTable
 * manage the schema. bindValues writes a Font's eight fields into a prepared statement, and the
 * two readEntity methods rebuild a Font from a cursor row. Properties, the CREATE TABLE column
 * list, the bind indexes and the read offsets all address columns by position, so they must stay
 * in the same order. The key type is Void and every key method returns null, so no key is ever
 * read from a row or an entity.
 */
package com.selrotia.pet.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 字体表操作类。ID唯一，insertOrReplace会替换同一字体的旧记录。
 */
public class FontDao extends AbstractDao<Font, Void> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "FONT";

    /**
     * The property ordinals 0 to 7 are the cursor offsets that readEntity uses, and each property
     * is declared with primaryKey false.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Picture = new Property(2, String.class, "picture", false, "PICTURE");
        public final static Property Sort = new Property(3, Integer.class, "sort", false, "SORT");
        public final static Property Download = new Property(4, String.class, "download", false, "DOWNLOAD");
        public final static Property Sd_path = new Property(5, String.class, "sd_path", false, "SD_PATH");
        public final static Property Is_download = new Property(6, Boolean.class, "is_download", false, "IS_DOWNLOAD");
        public final static Property Create_time = new Property(7, String.class, "create_time", false, "CREATE_TIME");
    }

    public FontDao(DaoConfig config) {
        super(config);
    }

    public FontDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true the statement becomes CREATE TABLE IF NOT EXISTS "FONT", so
        // calling it on an existing table does not fail.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Only ID has a constraint, and any other column may hold NULL or repeated values;
        // SQLite's UNIQUE still accepts several rows whose ID is NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"FONT\" (" + //
                "\"ID\" INTEGER UNIQUE ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"PICTURE\" TEXT," + // 2: picture
                "\"SORT\" INTEGER," + // 3: sort
                "\"DOWNLOAD\" TEXT," + // 4: download
                "\"SD_PATH\" TEXT," + // 5: sd_path
                "\"IS_DOWNLOAD\" INTEGER," + // 6: is_download
                "\"CREATE_TIME\" TEXT);"); // 7: create_time
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"FONT\"");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Font entity) {
        // Clearing first means that a null field leaves its parameter unbound, which SQLite stores
        // as NULL, rather than keeping a value bound for an earlier entity.
        stmt.clearBindings();
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so column offset 0 (id) binds at index 1 and
            // offset 7 (create_time) binds at index 8.
            stmt.bindLong(1, id);
        }
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(3, picture);
        }
        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(4, sort);
        }
        String download = entity.getDownload();
        if (download != null) {
            stmt.bindString(5, download);
        }
        String sd_path = entity.getSd_path();
        if (sd_path != null) {
            stmt.bindString(6, sd_path);
        }
        Boolean is_download = entity.getIs_download();
        if (is_download != null) {
            // The boolean is stored as 1 or 0 in an INTEGER column, and readEntity turns it back
            // with getShort(...) != 0.
            stmt.bindLong(7, is_download ? 1L : 0L);
        }
        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(8, create_time);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }

    @Override
    public Font readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its ordinal, and a NULL cell maps to null; with
        // offset 0, a row whose IS_DOWNLOAD cell is 1 gives is_download true.
        return new Font( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // picture
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sort
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // download
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sd_path
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // is_download
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // create_time
        );
    }

    @Override
    public void readEntity(Cursor cursor, Font entity, int offset) {
        // Decodes the row into a temporary Font and then copies every field across, so all of
        // entity's fields are overwritten, nulls included.
        Font read = readEntity(cursor, offset);
        entity.setId(read.getId());
        entity.setName(read.getName());
        entity.setPicture(read.getPicture());
        entity.setSort(read.getSort());
        entity.setDownload(read.getDownload());
        entity.setSd_path(read.getSd_path());
        entity.setIs_download(read.getIs_download());
        entity.setCreate_time(read.getCreate_time());
    }

    @Override
    protected Void updateKeyAfterInsert(Font entity, long rowId) {
        // The SQLite rowId is discarded because Font has no key field to receive it.
        return null;
    }

    @Override
    public Void getKey(Font entity) {
        return null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
