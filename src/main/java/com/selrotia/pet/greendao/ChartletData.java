/*
 * Holds one sticker placed on a pet album graffiti: its picture or text, position, size, layer,
 * flip flag, center, zoom, rotation, type and group id. It also lets that sticker travel between
 * Android components as a Parcel. writeToParcel writes the eighteen fields in a fixed sequence,
 * and the Parcel constructor, reached through CREATOR, reads them back in the same sequence. Every
 * field is a boxed type, so any of them may be null. ChartletDataDao stores the same eighteen
 * values column by column.
 */
package com.selrotia.pet.greendao;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 贴图模块数据
 */
public class ChartletData implements Parcelable{
    
    /**
     * Row id; it may be null and stays null through parceling and through the database table,
     * which puts no key constraint on it.
     */
    private Long id;
    
    private Long pet_album_graffito_id;
    
    //贴图id
    private Long chartlet_id;
    
    //字体id
    private Long chartlet_font_id;

    //图片路径
    private String picture;
    
    //左上角 x 坐标
    private Float rect_upper_left_x;
    
    //左上角 y 坐标
    private Float rect_upper_left_y;
    
    //宽度
    private Integer rect_width;
    
    //高度
    private Integer rect_height;
    
    //文字
    private String word;
    
    //层级
    private Integer level;

    //是否翻转
    private Integer is_turn;

    //中心点 x 坐标
    private Float center_x;

    //中心点 y 坐标
    private Float center_y;

    //缩放参数
    private Float zoom;

    //旋转角度
    private Float angle;

    //类型
    private Integer type;

    //同组id
    private Long combination_id;
    

    /**
     * Leaves every field null; callers fill the entity through the setters.
     */
    public ChartletData() {

    }

    /**
     * The argument order matches the column order that ChartletDataDao.readEntity passes in.
     * Swapping two parameters of the same type, such as center_x and center_y, still compiles but
     * stores each value in the other field.
     */
    public ChartletData(Long id, Long pet_album_graffito_id, Long chartlet_id, Long chartlet_font_id,
            String picture, Float rect_upper_left_x, Float rect_upper_left_y, Integer rect_width, Integer rect_height,
            String word, Integer level, Integer is_turn, Float center_x, Float center_y, Float zoom, Float angle,
            Integer type, Long combination_id) {
        this.id = id;
        this.pet_album_graffito_id = pet_album_graffito_id;
        this.chartlet_id = chartlet_id;
        this.chartlet_font_id = chartlet_font_id;
        this.picture = picture;
        this.rect_upper_left_x = rect_upper_left_x;
        this.rect_upper_left_y = rect_upper_left_y;
        this.rect_width = rect_width;
        this.rect_height = rect_height;
        this.word = word;
        this.level = level;
        this.is_turn = is_turn;
        this.center_x = center_x;
        this.center_y = center_y;
        this.zoom = zoom;
        this.angle = angle;
        this.type = type;
        this.combination_id = combination_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getPet_album_graffito_id() {
        return pet_album_graffito_id;
    }

    public void setPet_album_graffito_id(Long pet_album_graffito_id) {
        this.pet_album_graffito_id = pet_album_graffito_id;
    }

    public Long getChartlet_id() {
        return chartlet_id;
    }

    public void setChartlet_id(Long chartlet_id) {
        this.chartlet_id = chartlet_id;
    }

    public Long getChartlet_font_id() {
        return chartlet_font_id;
    }

    public void setChartlet_font_id(Long chartlet_font_id) {
        this.chartlet_font_id = chartlet_font_id;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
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

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Integer getIs_turn() {
        return is_turn;
    }

    public void setIs_turn(Integer is_turn) {
        this.is_turn = is_turn;
    }

    public Float getCenter_x() {
        return center_x;
    }

    public void setCenter_x(Float center_x) {
        this.center_x = center_x;
    }

    public Float getCenter_y() {
        return center_y;
    }

    public void setCenter_y(Float center_y) {
        this.center_y = center_y;
    }

    public Float getZoom() {
        return zoom;
    }

    public void setZoom(Float zoom) {
        this.zoom = zoom;
    }

    public Float getAngle() {
        return angle;
    }

    public void setAngle(Float angle) {
        this.angle = angle;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Long getCombination_id() {
        return combination_id;
    }

    public void setCombination_id(Long combination_id) {
        this.combination_id = combination_id;
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order here is the wire format. ChartletData(Parcel) must read in exactly this
     * order, so a new field has to be appended at the same position in both methods.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each value, which lets a null Long or Float be
        // written and read back as null instead of failing on unboxing.
        dest.writeValue(this.id);
        dest.writeValue(this.pet_album_graffito_id);
        dest.writeValue(this.chartlet_id);
        dest.writeValue(this.chartlet_font_id);
        // writeString accepts a null picture, and readString returns it as null.
        dest.writeString(this.picture);
        dest.writeValue(this.rect_upper_left_x);
        dest.writeValue(this.rect_upper_left_y);
        dest.writeValue(this.rect_width);
        dest.writeValue(this.rect_height);
        dest.writeString(this.word);
        dest.writeValue(this.level);
        dest.writeValue(this.is_turn);
        dest.writeValue(this.center_x);
        dest.writeValue(this.center_y);
        dest.writeValue(this.zoom);
        dest.writeValue(this.angle);
        dest.writeValue(this.type);
        dest.writeValue(this.combination_id);
    }

    /**
     * Reads the fields back in the order they were written. Reading one out of place hands a value
     * of another type to the cast: reading rect_width where rect_upper_left_y was written returns
     * a Float and fails the Integer cast with ClassCastException.
     */
    protected ChartletData(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.pet_album_graffito_id = (Long) in.readValue(Long.class.getClassLoader());
        this.chartlet_id = (Long) in.readValue(Long.class.getClassLoader());
        this.chartlet_font_id = (Long) in.readValue(Long.class.getClassLoader());
        this.picture = in.readString();
        this.rect_upper_left_x = (Float) in.readValue(Float.class.getClassLoader());
        this.rect_upper_left_y = (Float) in.readValue(Float.class.getClassLoader());
        this.rect_width = (Integer) in.readValue(Integer.class.getClassLoader());
        this.rect_height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.word = in.readString();
        this.level = (Integer) in.readValue(Integer.class.getClassLoader());
        this.is_turn = (Integer) in.readValue(Integer.class.getClassLoader());
        this.center_x = (Float) in.readValue(Float.class.getClassLoader());
        this.center_y = (Float) in.readValue(Float.class.getClassLoader());
        this.zoom = (Float) in.readValue(Float.class.getClassLoader());
        this.angle = (Float) in.readValue(Float.class.getClassLoader());
        this.type = (Integer) in.readValue(Integer.class.getClassLoader());
        this.combination_id = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * Required by the Parcelable contract; the platform calls createFromParcel to rebuild an
     * instance and newArray to size arrays of them.
     */
    public static final Parcelable.Creator<ChartletData> CREATOR = new Parcelable.Creator<ChartletData>() {
        @Override
        public ChartletData createFromParcel(Parcel source) {
            return new ChartletData(source);
        }

        @Override
        public ChartletData[] newArray(int size) {
            // The array holds nulls until it is filled.
            return new ChartletData[size];
        }
    };
}
