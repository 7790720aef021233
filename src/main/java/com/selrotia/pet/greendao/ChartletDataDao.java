/*
 * Maps ChartletData to the CHARTLET_DATA SQLite table for greenDAO's AbstractDao, which drives the
 * calls here. createTable and dropTable manage the schema, bindValues copies an entity into an
 * insert or update statement, and the two readEntity methods turn a cursor row back into an
 * entity. All of them share one column layout: Properties ordinal n is cursor column offset + n
 * and statement parameter n + 1. The key type is Void and every key method returns null, so the
 * framework knows no primary key for these rows.
 */
package com.selrotia.pet.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * 贴图模块数据表操作类
 */
public class ChartletDataDao extends AbstractDao<ChartletData, Void> {

    /**
     * Table name; it matches the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "CHARTLET_DATA";

    /**
     * Holds one Property per column for building queries. The first argument is the column ordinal
     * that bindValues and readEntity rely on, and the false argument marks that no column is the
     * primary key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", false, "ID");
        public final static Property Pet_album_graffito_id = new Property(1, Long.class, "pet_album_graffito_id", false, "PET_ALBUM_GRAFFITO_ID");
        public final static Property Chartlet_id = new Property(2, Long.class, "chartlet_id", false, "CHARTLET_ID");
        public final static Property Chartlet_font_id = new Property(3, Long.class, "chartlet_font_id", false, "CHARTLET_FONT_ID");
        public final static Property Picture = new Property(4, String.class, "picture", false, "PICTURE");
        public final static Property Rect_upper_left_x = new Property(5, Float.class, "rect_upper_left_x", false, "RECT_UPPER_LEFT_X");
        public final static Property Rect_upper_left_y = new Property(6, Float.class, "rect_upper_left_y", false, "RECT_UPPER_LEFT_Y");
        public final static Property Rect_width = new Property(7, Integer.class, "rect_width", false, "RECT_WIDTH");
        public final static Property Rect_height = new Property(8, Integer.class, "rect_height", false, "RECT_HEIGHT");
        public final static Property Word = new Property(9, String.class, "word", false, "WORD");
        public final static Property Level = new Property(10, Integer.class, "level", false, "LEVEL");
        public final static Property Is_turn = new Property(11, Integer.class, "is_turn", false, "IS_TURN");
        public final static Property Center_x = new Property(12, Float.class, "center_x", false, "CENTER_X");
        public final static Property Center_y = new Property(13, Float.class, "center_y", false, "CENTER_Y");
        public final static Property Zoom = new Property(14, Float.class, "zoom", false, "ZOOM");
        public final static Property Angle = new Property(15, Float.class, "angle", false, "ANGLE");
        public final static Property Type = new Property(16, Integer.class, "type", false, "TYPE");
        public final static Property Combination_id = new Property(17, Long.class, "combination_id", false, "COMBINATION_ID");
    }


    /**
     * Builds the DAO from a configuration alone, without a DaoSession.
     */
    public ChartletDataDao(DaoConfig config) {
        super(config);
    }

    /**
     * Used by DaoSession, which passes its own cloned config so that this DAO shares that
     * session's identity scope.
     */
    public ChartletDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space in "IF NOT EXISTS " keeps it apart from the quoted table name in the
        // concatenation. With false, the statement fails if the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column is nullable and ID is a plain INTEGER without PRIMARY KEY, so SQLite keeps
        // its own hidden rowid and two rows may carry the same ID.
        db.execSQL("CREATE TABLE " + constraint + "\"CHARTLET_DATA\" (" + //
                "\"ID\" INTEGER," + // 0: id
                "\"PET_ALBUM_GRAFFITO_ID\" INTEGER," + // 1: pet_album_graffito_id
                "\"CHARTLET_ID\" INTEGER," + // 2: chartlet_id
                "\"CHARTLET_FONT_ID\" INTEGER," + // 3: chartlet_font_id
                "\"PICTURE\" TEXT," + // 4: picture
                "\"RECT_UPPER_LEFT_X\" REAL," + // 5: rect_upper_left_x
                "\"RECT_UPPER_LEFT_Y\" REAL," + // 6: rect_upper_left_y
                "\"RECT_WIDTH\" INTEGER," + // 7: rect_width
                "\"RECT_HEIGHT\" INTEGER," + // 8: rect_height
                "\"WORD\" TEXT," + // 9: word
                "\"LEVEL\" INTEGER," + // 10: level
                "\"IS_TURN\" INTEGER," + // 11: is_turn
                "\"CENTER_X\" REAL," + // 12: center_x
                "\"CENTER_Y\" REAL," + // 13: center_y
                "\"ZOOM\" REAL," + // 14: zoom
                "\"ANGLE\" REAL," + // 15: angle
                "\"TYPE\" INTEGER," + // 16: type
                "\"COMBINATION_ID\" INTEGER);"); // 17: combination_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws if the table does not exist.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHARTLET_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ChartletData entity) {
        // The statement is reused from entity to entity, so this clears the previous entity's
        // parameters. Without it, a null field below would inherit the last row's value instead of
        // staying NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement parameters are 1-based, so the column at ordinal 0 binds at index 1. Every
            // bind below uses ordinal + 1; for example, WORD at ordinal 9 binds at 10.
            stmt.bindLong(1, id);
        }

        Long pet_album_graffito_id = entity.getPet_album_graffito_id();
        if (pet_album_graffito_id != null) {
            stmt.bindLong(2, pet_album_graffito_id);
        }
 
        Long chartlet_id = entity.getChartlet_id();
        if (chartlet_id != null) {
            stmt.bindLong(3, chartlet_id);
        }

        Long chartlet_font_id = entity.getChartlet_font_id();
        if (chartlet_font_id != null) {
            stmt.bindLong(4, chartlet_font_id);
        }
 
        String picture = entity.getPicture();
        if (picture != null) {
            stmt.bindString(5, picture);
        }

        Float rect_upper_left_x = entity.getRect_upper_left_x();
        if (rect_upper_left_x != null) {
            // Floats are widened to double for the REAL columns, so 0.1f is stored as
            // 0.10000000149011612. readEntity narrows it back to 0.1f with getFloat.
            stmt.bindDouble(6, rect_upper_left_x);
        }
 
        Float rect_upper_left_y = entity.getRect_upper_left_y();
        if (rect_upper_left_y != null) {
            stmt.bindDouble(7, rect_upper_left_y);
        }
 
        Integer rect_width = entity.getRect_width();
        if (rect_width != null) {
            // Integer fields are bound with bindLong, which holds every int value.
            stmt.bindLong(8, rect_width);
        }

        Integer rect_height = entity.getRect_height();
        if (rect_height != null) {
            stmt.bindLong(9, rect_height);
        }

        String word = entity.getWord();
        if (word != null) {
            stmt.bindString(10, word);
        }
 
        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(11, level);
        }

        Integer is_turn = entity.getIs_turn();
        if (is_turn != null) {
            stmt.bindLong(12, is_turn);
        }
 
        Float center_x = entity.getCenter_x();
        if (center_x != null) {
            stmt.bindDouble(13, center_x);
        }

        Float center_y = entity.getCenter_y();
        if (center_y != null) {
            stmt.bindDouble(14, center_y);
        }
 
        Float zoom = entity.getZoom();
        if (zoom != null) {
            stmt.bindDouble(15, zoom);
        }

        Float angle = entity.getAngle();
        if (angle != null) {
            stmt.bindDouble(16, angle);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(17, type);
        }

        Long combination_id = entity.getCombination_id();
        if (combination_id != null) {
            stmt.bindLong(18, combination_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Always null because this entity has no key column.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public ChartletData readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row starting at offset, which lets this table's columns sit
        // after other columns in a wider cursor. With offset 3, for example, WORD is read from
        // cursor column 12. Each column is checked with isNull first because getLong, getInt and
        // getFloat cannot return null, so a NULL column would otherwise come back as a number.
        ChartletData entity = new ChartletData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // pet_album_graffito_id
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // chartlet_id
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // chartlet_font_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // picture
            cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5), // rect_upper_left_x
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // rect_upper_left_y
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // rect_width
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // rect_height
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // word
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // level
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // is_turn
            cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12), // center_x
            cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13), // center_y
            cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14), // zoom
            cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15), // angle
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // type
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // combination_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ChartletData entity, int offset) {
        // Refills an existing entity in place, using the same column order as the readEntity
        // above. A NULL column overwrites the field with null rather than keeping the old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPet_album_graffito_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChartlet_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setChartlet_font_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setPicture(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRect_upper_left_x(cursor.isNull(offset + 5) ? null : cursor.getFloat(offset + 5));
        entity.setRect_upper_left_y(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setRect_width(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setRect_height(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setWord(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLevel(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIs_turn(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCenter_x(cursor.isNull(offset + 12) ? null : cursor.getFloat(offset + 12));
        entity.setCenter_y(cursor.isNull(offset + 13) ? null : cursor.getFloat(offset + 13));
        entity.setZoom(cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14));
        entity.setAngle(cursor.isNull(offset + 15) ? null : cursor.getFloat(offset + 15));
        entity.setType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setCombination_id(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(ChartletData entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(ChartletData entity) {
        // Returns null for every entity, matching readKey, so no key is ever taken from an entity.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports to AbstractDao that entity objects of this type may be changed by the framework.
        return true;
    }
    
}
