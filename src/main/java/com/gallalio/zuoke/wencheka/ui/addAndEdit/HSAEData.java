/*
 * Serializable holder for the fields of an item being added or edited: title, brand, model,
 * category and description, plus upload settings such as image types, a video path and an image
 * size limit. getData turns the main fields into a string map, adding the id only when the edit
 * flag is set.
 */
package com.gallalio.zuoke.wencheka.ui.addAndEdit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HSAEData implements Serializable {
    private String id;
    private String title;
    private String brand;
    /**
     * Defaults to "0", so getData puts that value when no model was set, while title, brand and
     * category default to null.
     */
    private String model = "0";
    private String category;
    private String description;
    private String token = null;
    private int dataType;
    /**
     * Starts as an empty list so setImgType can append without a null check.
     */
    private List<String> imgType = new ArrayList<String>();
    private boolean isEdit;
    private String vedioPath = null;
    private int uploadImgMaxSize;
    private boolean backFlag = false;
    private String vid;
    public final int HELP = 0;
    public final int SHAREIMG  = 1;
    public final int SHAREVEDIO  = 2;

    public void setTitle(String title){
        this.title = title;
    }
    public  String getTitle(){
        return this.title;
    }
    public void setBrand(String brand){
        this.brand = brand;
    }
    public String getBrand(){
        return  this.brand;
    }
    public void setModel(String model){
        this.model = model;
    }
    public String getModel(){
        return this.model;
    }
    public void setCategory(String category){
        this.category = category;
    }
    public String getCategory(){
        return this.category;
    }
    public void setDescription(String description){
        this.description = description;
    }
    public String getDescription(){
        return this.description;
    }
    public void setDataType(int type){
        this.dataType = type;
    }
    public int getDataType(){
        return this.dataType;
    }
    public void setIsEdit(boolean isEdit){
        this.isEdit = isEdit;
    }
    public boolean getIsEdit(){
        return this.isEdit;
    }
    public void setToken(String token){
        this.token = token;
    }
    public String getToken(){
        return this.token;
    }
    public void setUploadImgMaxSize(int maxSize){
        this.uploadImgMaxSize = maxSize;
    }
    public int getUploadImgMaxSize(){
        return this.uploadImgMaxSize;
    }

    public void setId(String id){
        this.id = id;
    }
    public String getId(){
        return  this.id;
    }
    /**
     * Despite its name this appends: calling it twice with "jpg" leaves two entries, and nothing
     * in this class clears the list.
     */
    public void setImgType(String type){
        this.imgType.add(type);
    }
    /**
     * Returns the internal list itself, so changes made by the caller alter this object's
     * contents.
     */
    public List<String> getImgType(){
        return this.imgType;
    }
    public void setBackFlag(boolean flag){
        this.backFlag = flag;
    }
    public boolean getBackFlag(){
        return this.backFlag;
    }
    public void setVedioPath(String path){
        this.vedioPath = path;
    }
    public String getVedioPath(){
        return  this.vedioPath;
    }
    public void setVid(String vid){
        this.vid = vid;
    }
    public String getVid(){
        return this.vid;
    }
    public Map<String, String> getData (){
        Map<String , String> map = new HashMap<String, String>();
        // The id is added only in edit mode, so a new item's map has four keys and an edited one
        // has five.
        if (this.getIsEdit()){
            map.put("id",this.id);
        }
        // Values may be null, which HashMap accepts; description, token, image types and the video
        // fields never go into this map.
        map.put("title", this.getTitle());
        map.put("brand", this.getBrand());
        map.put("model", this.getModel());
        map.put("category", this.getCategory());
        return map;
    }
}
