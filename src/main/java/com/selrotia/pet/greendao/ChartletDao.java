/*
 * Maps Chartlet objects to the SQLite table CHARTLET through greenDAO's AbstractDao. createTable
 * and dropTable manage the schema. bindValues copies an entity into an insert or update statement.
 * The two readEntity methods turn a cursor row into a new or existing entity. One column order
 * ties these together: the Properties ordinals, the CREATE TABLE column list, the bind indexes
 * (ordinal plus one) and the cursor offsets (offset plus ordinal). The key type is Void, and every
 * key method returns null, so the DAO tracks no primary key for this entity.
 */
package com.selrotia.pet.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "CHARTLET".
 */
public class ChartletDao extends AbstractDao<Chartlet, Void> {

    /**
     * Table name used by greenDAO; the SQL strings below spell the same name out in quotes.
     */
    public static final String TABLENAME = "CHARTLET";

    /**
     * Properties of entity Chartlet.
     */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * Id has the flag false, which matches the Void key type.
         */
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Type = new Property(1, Integer.class, "type", false, "TYPE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Picture = new Property(3, String.class, "picture", false, "PICTURE");
        public final static Property Word = new Property(4, String.class, "word", false, "WORD");
        public final static Property Rect_upper_left_x = new Property(5, Float.class, "rect_upper_left_x", false, "RECT_UPPER_LEFT_X");
        public final static Property Rect_upper_left_y = new Property(6, Float.class, "rect_upper_left_y", false, "RECT_UPPER_LEFT_Y");
        public final static Property Rect_width = new Property(7, Integer.class, "rect_width", false, "RECT_WIDTH");
        public final static Property Rect_height = new Property(8, Integer.class, "rect_height", false, "RECT_HEIGHT");
        public final static Property Sort = new Property(9, Integer.class, "sort", false, "SORT");
        public final static Property Is_lock = new Property(10, Integer.class, "is_lock", false, "IS_LOCK");
        public final static Property Is_new = new Property(11, Integer.class, "is_new", false, "IS_NEW");
        public final static Property Is_clicked = new Property(12, Integer.class, "is_clicked", false, "IS_CLICKED");
        public final static Property Is_delete = new Property(13, Integer.class, "is_delete", false, "IS_DELETE");
        public final static Property Create_time = new Property(14, String.class, "create_time", false, "CREATE_TIME");
        public final static Property Chartlet_group_name = new Property(15, String.class, "chartlet_group_name", false, "CHARTLET_GROUP_NAME");
        public final static Property Code = new Property(16, String.class, "code", false, "CODE");
        /**
         * Suffix, with ordinal 17, is the last column, so a row spans offsets offset+0 through
         * offset+17.
         */
        public final static Property Suffix = new Property(17, String.class, "suffix", false, "SUFFIX");
    }


    /**
     * Constructor without a session.
     */
    public ChartletDao(DaoConfig config) {
        super(config);
    }

    /**
     * Constructor with the session that owns this DAO.
     */
    public ChartletDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, which avoids an
        // SQLite error when the table is already present.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column types follow the field types: Long and Integer use INTEGER, Float uses REAL, and
        // String uses TEXT. Under SQLite's UNIQUE rule, inserting a second row with the same
        // non-null ID fails with a constraint error, while several NULL IDs are allowed.
        db.execSQL("CREATE TABLE " + constraint + "\"CHARTLET\" (" +
                "\"ID\" INTEGER UNIQUE ," + // 0: id
                "\"TYPE\" INTEGER," + // 1: type
                "\"NAME\" TEXT," + // 2: name
                "\"PICTURE\" TEXT," + // 3: picture
                "\"WORD\" TEXT," + // 4: word
                "\"RECT_UPPER_LEFT_X\" REAL," + // 5: rect_upper_left_x
                "\"RECT_UPPER_LEFT_Y\" REAL," + // 6: rect_upper_left_y
                "\"RECT_WIDTH\" INTEGER," + // 7: rect_width
                "\"RECT_HEIGHT\" INTEGER," + // 8: rect_height
                "\"SORT\" INTEGER," + // 9: sort
                "\"IS_LOCK\" INTEGER," + // 10: is_lock
                "\"IS_NEW\" INTEGER," + // 11: is_new
                "\"IS_CLICKED\" INTEGER," + // 12: is_clicked
                "\"IS_DELETE\" INTEGER," + // 13: is_delete
                "\"CREATE_TIME\" TEXT," + // 14: create_time
                "\"CHARTLET_GROUP_NAME\" TEXT," + // 15: chartlet_group_name
                "\"CODE\" TEXT," + // 16: code
                "\"SUFFIX\" TEXT);"); // 17: suffix
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table is a no-op; with false, SQLite raises an
        // error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHARTLET\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Chartlet entity) {
        // The statement may be reused across entities, so old bindings are cleared first;
        // otherwise a null field would keep the previous entity's value instead of binding NULL.
        stmt.clearBindings();

        // Each field binds at index ordinal + 1, because SQLite parameter indexes start at 1; id,
        // ordinal 0, binds at 1.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        // Integer values widen to long for bindLong, and the column is INTEGER.
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(2, type);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(4, picture);
        }

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(5, word);
        }

        // Float widens to double for bindDouble, which matches the REAL column.
        Float rect_upper_left_x = entity.getRect_upper_left_x();
        if (rect_upper_left_x != null) {
            stmt.bindDouble(6, rect_upper_left_x);
        }

        Float rect_upper_left_y = entity.getRect_upper_left_y();
        if (rect_upper_left_y != null) {
            stmt.bindDouble(7, rect_upper_left_y);
        }

        Integer rect_width = entity.getRect_width();
        if (rect_width != null) {
            stmt.bindLong(8, rect_width);
        }

        Integer rect_height = entity.getRect_height();
        if (rect_height != null) {
            stmt.bindLong(9, rect_height);
        }

        Integer sort = entity.getSort();
        if (sort != null) {
            stmt.bindLong(10, sort);
        }

        Integer is_lock = entity.getIs_lock();
        if (is_lock != null) {
            stmt.bindLong(11, is_lock);
        }

        Integer is_new = entity.getIs_new();
        if (is_new != null) {
            stmt.bindLong(12, is_new);
        }

        Integer is_clicked = entity.getIs_clicked();
        if (is_clicked != null) {
            stmt.bindLong(13, is_clicked);
        }

        Integer is_delete = entity.getIs_delete();
        if (is_delete != null) {
            stmt.bindLong(14, is_delete);
        }

        String create_time = entity.getCreate_time();
        if (create_time != null) {
            stmt.bindString(15, create_time);
        }

        String chartlet_group_name = entity.getChartlet_group_name();
        if (chartlet_group_name != null) {
            stmt.bindString(16, chartlet_group_name);
        }

        String code = entity.getCode();
        if (code != null) {
            stmt.bindString(17, code);
        }

        // suffix, ordinal 17, binds at the last index, 18.
        String suffix = entity.getSuffix();
        if (suffix != null) {
            stmt.bindString(18, suffix);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // No key column is read, which matches the Void key type.
        return null;
    }    

    @Override
    public Chartlet readEntity(Cursor cursor, int offset) {
        // Reads column offset + i for property ordinal i; the offset lets the row start later in a
        // cursor, such as one from a joined query. A NULL column becomes a null field rather than
        // 0 or an empty string, because isNull is checked before every getter.
        Chartlet entity = new Chartlet( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // type
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // picture
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // word
                cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rect_upper_left_x
                cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // rect_upper_left_y
                cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // rect_width
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // rect_height
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // sort
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // is_lock
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // is_new
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // is_clicked
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // is_delete
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // create_time
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // chartlet_group_name
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // code
                cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17) // suffix
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, Chartlet entity, int offset) {
        // Same column mapping as the constructor-based readEntity, applied through the setters to
        // refresh an existing entity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPicture(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setWord(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRect_upper_left_x(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setRect_upper_left_y(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setRect_width(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRect_height(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setSort(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIs_lock(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIs_new(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setIs_clicked(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setIs_delete(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCreate_time(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setChartlet_group_name(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSuffix(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
     }
    
    /**
     * The new rowId is not written back into the entity, so getId stays whatever the caller set
     * before the insert.
     */
    @Override
    protected Void updateKeyAfterInsert(Chartlet entity, long rowId) {
        return null;
    }
    
    @Override
    public Void getKey(Chartlet entity) {
        // Returns no key for any entity, so the DAO has no key value to pick out a row by.
        return null;
    }

    /**
     * Reports to greenDAO that entities of this type may be updated in place.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
