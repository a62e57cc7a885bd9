/*
 * Row model for a settings-style list: a title with an icon resource id, optional content text, a
 * target activity class, project id and new flag, plus a public id, color id and color-display
 * switch. Each constructor fills a subset of these, and any value not passed keeps its default,
 * with iconId 0, isColorType false and the rest zero, false or null.
 */
package com.rensavan.schurter.model;

public class SettingListItem {
    private int iconId = 0;
    private String title;
    private String content;
    private Class actionActivityClass;
    private String projectId;
    private boolean isNew;
    /**
     * id and colorId are public fields with no accessors, unlike the private fields above, so
     * callers write them directly.
     */
    public int id;
    
    public int colorId;
    
    /**
     * 是否是颜色展示类型
     */
    public boolean isColorType = false;

    public SettingListItem() {

    }
    
    public Class getActionActivityClass() {
        return actionActivityClass;
    }

    public String getContent() {
        return content;
    }

    public int getIconId() {
        return iconId;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setActionActivityClass(Class action) {
        this.actionActivityClass = action;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setIconId(int id) {
        this.iconId = id;
    }

    /**
     * Setter for the isNew flag; named setNew so bean tools pair it with isNew().
     */
    public void setNew(boolean aNew) {
        isNew = aNew;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public SettingListItem(String title, int iconId) {
        this.title = title;
        this.iconId = iconId;
    }
    
    public SettingListItem(int id, String title, int iconId) {
        this.id = id;
        this.title = title;
        this.iconId = iconId;
    }

    public SettingListItem(String title, int iconId, Class actionActivityClass) {
        this.title = title;
        this.iconId = iconId;
        this.actionActivityClass = actionActivityClass;
    }
    
    public SettingListItem(int id, String title, int iconId, Class actionActivityClass) {
        this.id = id;
        this.title = title;
        this.iconId = iconId;
        this.actionActivityClass = actionActivityClass;
    }
}
