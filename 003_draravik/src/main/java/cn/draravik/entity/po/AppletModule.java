/*
 * Maps one row of the applet_module table to an object with a module's name, route path, icon URL
 * and creation time, through plain getters and setters and a hand-written toString.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.time.LocalDateTime;

@TableName("applet_module")
public class AppletModule implements Serializable {
    /**
     * Kept at 1 so that instances serialized earlier still deserialize after compatible edits to
     * the class.
     */
    private static final long serialVersionUID=1L;
    /**
     * The database assigns the id on insert, so it is null until the row is saved.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;
    private String name;
    private String routePath;
    private String iconUrl;
    private LocalDateTime createTime;

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getRoutePath() {
        return routePath;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public LocalDateTime getCreateTime() {
        return createTime;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoutePath(String routePath) {
        this.routePath = routePath;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setCreateTime(LocalDateTime createTime) {
        this.createTime = createTime;
    }

    /**
     * Lists every field through its getter; a new field shows up here only if it is added by hand.
     */
    @Override
    public String toString() {
        return "AppletModule(id=" + this.getId() + ", name=" + this.getName() + ", routePath=" + this.getRoutePath() + ", iconUrl=" + this.getIconUrl() + ", createTime=" + this.getCreateTime() + ")";
    }
}
