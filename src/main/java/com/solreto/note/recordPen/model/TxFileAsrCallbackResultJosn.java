package com.solreto.note.recordPen.model;

import java.io.Serializable;

/**
 * serialVersionUID is fixed at 1, so compatible field changes keep older serialized instances
 * readable.
 */
public class TxFileAsrCallbackResultJosn implements Serializable, Cloneable {

    /**
     *
     * 注释:腾讯语音识别，云端有结果与后回调的结果
     */
    private static final long serialVersionUID = 1L;

    /**
     * ret
     */
    private int ret;

    /**
     * msg
     */
    private String msg;

    /**
     * task_id
     */
    private String task_id;

    /**
     * text
     */
    private String text;

    /**
     * 方法：获取 ret
     * @return ret
     */
    public int getRet() {
        // ret is a primitive int, so an absent value reads as 0, while msg, task_id and text stay
        // null.
        return ret;
    }

    /**
     * 方法：设置 ret
     * @param ret ret
     */
    public void setRet(int ret) {
        this.ret = ret;
    }


    /**
     * 方法：获取 msg
     * @return msg
     */
    public String getMsg() {
        return msg;
    }

    /**
     * 方法：设置 msg
     * @param msg msg
     */
    public void setMsg(String msg) {
        this.msg = msg;
    }


    /**
     * 方法：获取 text
     * @return text
     */
    public String getText() {
        return text;
    }

    /**
     * 方法：设置 text
     * @param text text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 方法：获取 task_id
     * @return task_id
     */
    public String getTask_id() {
        return task_id;
    }

    /**
     * 方法：设置 task_id
     * @param task_id task_id
     */
    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }


}
