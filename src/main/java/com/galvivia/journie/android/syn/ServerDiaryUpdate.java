package com.galvivia.journie.android.syn;

/**
 * 
 * 简介 - diary信息 put更新
 * 
 */
public class ServerDiaryUpdate {
	
    /**
     * post version
     */
    public static final String VERSION = "version";
    
    /**
     * post resources
     */
    public static final String RESOURCES = "resources";
    
    /**
     * post resources md5
     */
    public static final String RESOURCES_MD5 = "resources_md5";
    
    /**
     * post id
     */
    public static final String ID = "id";
    
    /**
     * 日志唯一id
     */
    private String id;
    
    /**
     * 版本
     */
    private String version;
    
    /**
     * 日志信息
     */
    private ServerDiary diary;
    /**
     * 日志内容（图片，音频，视频）
     */
    private String resources;
    
    /**
     * 日志校验码 md5
     */
    private String md5;

    /**
     * @param id
     * @param version
     * @param diary
     * @param resources
     * @param md5
     */
    public ServerDiaryUpdate(String id, String version, ServerDiary diary, String resources, String md5) {
        // The diary is held by reference, so later changes to that ServerDiary show up in this
        // update too.
        super();
        this.id = id;
        this.version = version;
        this.diary = diary;
        this.resources = resources;
        this.md5 = md5;
    }
    
    /**
     * Every field stays null until the setters are called.
     */
    public ServerDiaryUpdate(){
        
    };

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * @param version the version to set
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * @return the diary
     */
    public ServerDiary getDiary() {
        return diary;
    }

    /**
     * @param diary the diary to set
     */
    public void setDiary(ServerDiary diary) {
        this.diary = diary;
    }

    /**
     * @return the resources
     */
    public String getResources() {
        return resources;
    }

    /**
     * @param resources the resources to set
     */
    public void setResources(String resources) {
        this.resources = resources;
    }

    /**
     * @return the md5
     */
    public String getMd5() {
        // Nothing here checks that md5 matches the resources string; both are stored exactly as
        // given.
        return md5;
    }

    /**
     * @param md5 the md5 to set
     */
    public void setMd5(String md5) {
        this.md5 = md5;
    }

    @Override
    public String toString() {
        // The nested diary's toString is included, so the access token appears in this output as
        // well.
        return "ServerDiaryUpdate [id=" + id + ", version=" + version + ", diary=" + diary + ", resources=" + resources
                + ", md5=" + md5 + "]";
    }
    
    
}
