/*
 * Row object for the run_consultation table, read and written through MyBatis-Plus. It keeps a
 * question with its lesion, conclusion and plan as free text under an auto-increment id.
 */
package cn.draravik.entity.po;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

@TableName("run_consultation")
public class RunConsultation implements Serializable {

    /**
     * Kept at 1L so that instances serialized earlier still deserialize; changing it makes those
     * streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    @TableId(value = "id", type = IdType.AUTO)
    private Integer id;

    private String question;

    private String lesion;

    private String conclusion;

    private String plan;


    public Integer getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getLesion() {
        return lesion;
    }

    public String getConclusion() {
        return conclusion;
    }

    public String getPlan() {
        return plan;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setLesion(String lesion) {
        this.lesion = lesion;
    }

    public void setConclusion(String conclusion) {
        this.conclusion = conclusion;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    /**
     * Builds the text through the getters, so any unset field appears as "null" rather than being
     * left out.
     */
    public String toString() {
        return "RunConsultation(id=" + this.getId() + ", question=" + this.getQuestion() + ", lesion=" + this.getLesion() + ", conclusion=" + this.getConclusion() + ", plan=" + this.getPlan() + ")";
    }

  }
