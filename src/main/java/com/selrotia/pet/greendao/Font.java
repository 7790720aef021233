/*
 * Plain data holder for one font entry: a name, a preview picture, a sort order, a download
 * address, a local storage path, a downloaded flag and a creation time kept as a string. Unlike
 * ChartletData it is not Parcelable, and every field is a boxed type, so any of them may be null.
 */
package com.selrotia.pet.greendao;

/**
 * 字体表实体类
 */
public class Font {

    private Long id;

    //字体名称
    private String name;

    //图片地址
    private String picture;

    //排序
    private Integer sort;

    //下载地址
    private String download;

    //本地存储地址
    private String sd_path;

    //是否下载
    private Boolean is_download;

    //创建时间
    private String create_time;

    /**
     * The arguments follow the field order. The neighbouring String parameters download and
     * sd_path can be swapped without a compile error.
     */
    public Font(Long id, String name, String picture, Integer sort,
            String download, String sd_path, Boolean is_download,
            String create_time) {
        this.id = id;
        this.name = name;
        this.picture = picture;
        this.sort = sort;
        this.download = download;
        this.sd_path = sd_path;
        this.is_download = is_download;
        this.create_time = create_time;
    }

    /**
     * Leaves every field null, including is_download, so getIs_download can return null rather
     * than false.
     */
    public Font() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicture() {
        return this.picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Integer getSort() {
        return this.sort;
    }

    public void setSort(Integer sort) {
        this.sort = sort;
    }

    public String getDownload() {
        return this.download;
    }

    public void setDownload(String download) {
        this.download = download;
    }

    public String getSd_path() {
        return this.sd_path;
    }

    public void setSd_path(String sd_path) {
        this.sd_path = sd_path;
    }

    public Boolean getIs_download() {
        return this.is_download;
    }

    public void setIs_download(Boolean is_download) {
        this.is_download = is_download;
    }

    /**
     * The creation time is kept as an unparsed string; this class imposes no format on it.
     */
    public String getCreate_time() {
        return this.create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }


}
