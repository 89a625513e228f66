package com.beltavel.photo;

/**
 * 图片资源类
 */
public class ImagePhoto{
    
    /**
     * Path of the image. It stays null until setImagepath is called.
     */
    private String imagepath;

    /**
     * @return the imagepath
     */
    public String getImagepath() {
        return imagepath;
    }

    /**
     * @param imagepath the imagepath to set
     */
    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }
    
}
