/*
 * Holds one chartlet row of the CHARTLET table, with id, type, name, picture, text, a rectangle,
 * sort order, integer flags, a creation time, a group name, a code and a suffix. ChartletDao
 * builds instances from cursor rows and reads them back through the getters when it binds insert
 * statements. Every field is a boxed type, so a SQL NULL column comes back as null rather than as
 * zero, and a null field is left unbound on write.
 */
package com.selrotia.pet.greendao;

/**
 * Entity mapped to table "CHARTLET".
 * 贴图
 */
public class Chartlet {

    /**
     * Stored in a UNIQUE INTEGER column, but ChartletDao keeps no key, so the DAO does not set
     * this from the row id after an insert.
     */
    private Long id;
    /**
     * Integer column; a null value stays NULL in the table.
     */
    private Integer type;
    private String name;
    /**
     * Plain text column for the picture value; nothing here checks its format.
     */
    private String picture;
    private String word;
    /**
     * X coordinate of the rectangle's upper-left corner, stored as a REAL column and read back as
     * a float.
     */
    private Float rect_upper_left_x;
    private Float rect_upper_left_y;
    /**
     * The rectangle's size is whole numbers, unlike the float corner coordinates.
     */
    private Integer rect_width;
    private Integer rect_height;
    /**
     * Stored as an INTEGER column.
     */
    private Integer sort;
    /**
     * This flag and the three that follow are Integers; this class gives no fixed set of values
     * for them.
     */
    private Integer is_lock;
    private Integer is_new;
    private Integer is_clicked;
    private Integer is_delete;
    /**
     * Kept as text, exactly as stored in a TEXT column, with no date parsing here.
     */
    private String create_time;
    private String chartlet_group_name;
    private String code;
    private String suffix;

    /**
     * Leaves every field null; the setters fill it, as ChartletDao's in-place readEntity does.
     */
    public Chartlet() {
    }

    /**
     * Arguments follow column order 0 to 17, the order in which ChartletDao.readEntity passes
     * them, so any reordering must be made in both places.
     */
    public Chartlet(Long id, Integer type, String name, String picture, String word, Float rect_upper_left_x, Float rect_upper_left_y, Integer rect_width, Integer rect_height, Integer sort, Integer is_lock, Integer is_new, Integer is_clicked, Integer is_delete, String create_time, String chartlet_group_name, String code, String suffix) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.picture = picture;
        this.word = word;
        this.rect_upper_left_x = rect_upper_left_x;
        this.rect_upper_left_y = rect_upper_left_y;
        this.rect_width = rect_width;
        this.rect_height = rect_height;
        this.sort = sort;
        this.is_lock = is_lock;
        this.is_new = is_new;
        this.is_clicked = is_clicked;
        this.is_delete = is_delete;
        this.create_time = create_time;
        this.chartlet_group_name = chartlet_group_name;
        this.code = code;
        this.suffix = suffix;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Float getRect_upper_left_x() {
        return rect_upper_left_x;
    }

    public void setRect_upper_left_x(Float rect_upper_left_x) {
        this.rect_upper_left_x = rect_upper_left_x;
    }

    public Float getRect_upper_left_y() {
        return rect_upper_left_y;
    }

    public void setRect_upper_left_y(Float rect_upper_left_y) {
        this.rect_upper_left_y = rect_upper_left_y;
    }

    public Integer getRect_width() {
        return rect_width;
    }

    public void setRect_width(Integer rect_width) {
        this.rect_width = rect_width;
    }

    public Integer getRect_height() {
        return rect_height;
    }

    public void setRect_height(Integer rect_height) {
        this.rect_height = rect_height;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public Integer getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(Integer is_lock) {
        this.is_lock = is_lock;
    }

    public Integer getIs_new() {
        return is_new;
    }

    public void setIs_new(Integer is_new) {
        this.is_new = is_new;
    }

    public Integer getIs_clicked() {
        return is_clicked;
    }

    public void setIs_clicked(Integer is_clicked) {
        this.is_clicked = is_clicked;
    }

    public Integer getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(Integer is_delete) {
        this.is_delete = is_delete;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getChartlet_group_name() {
        return chartlet_group_name;
    }

    public void setChartlet_group_name(String chartlet_group_name) {
        this.chartlet_group_name = chartlet_group_name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

}
