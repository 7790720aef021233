/*
 * Holds one TAG row, using nullable wrapper types so that each field can stand for a NULL column.
 * The all-arguments constructor takes its values in the same order in which TagDao.readEntity
 * reads columns 0 to 7.
 */
package com.selrotia.pet.greendao;

/**
 * 贴纸菜单标签实体类（闪图、贴图、系列）
 */
public class Tag {

    /**
     * Not unique in the TAG table, because TagDao puts no constraint on ID.
     */
    private Long id;

    //所属菜单：闪图、贴图、系列或贴图分组名称
    private String menu_name;

    private String name;

    /**
     * Stored as INTEGER; null means the column was NULL, which is not the same as 0.
     */
    private Integer is_lock;

    private String picture;

    private Integer sort;

    //使用人数
    private String use_num;

    private String intro;

    /**
     * Leaves every field null, and readEntity(cursor, entity, offset) can then fill such an
     * instance through the setters.
     */
    public Tag() {
    }

    public Tag(Long id, String menu_name, String name, Integer is_lock, String picture,
            Integer sort, String use_num, String intro) {
        this.id = id;
        this.menu_name = menu_name;
        this.name = name;
        this.is_lock = is_lock;
        this.picture = picture;
        this.sort = sort;
        this.use_num = use_num;
        this.intro = intro;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getMenu_name() {
        return menu_name;
    }

    public void setMenu_name(String menu_name) {
        this.menu_name = menu_name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getIs_lock() {
        return is_lock;
    }

    public void setIs_lock(Integer is_lock) {
        this.is_lock = is_lock;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getSort() {
        return sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getUse_num() {
        return use_num;
    }

    public void setUse_num(String use_num) {
        this.use_num = use_num;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }
}
