/*
 * Mutable bean for one operation-log record. It carries no JPA annotations, sets no defaults and
 * runs no checks, so every field starts null until a setter fills it.
 */
package net.torlevo.idev.ezui.entity;

import java.util.Date;

/**
 * 操作日志，对应表AUTH_LOG（DDL见auth_log.sql），由HdAbstractFacade用原生SQL写入
 */
public class AuthLog {

    private String id;
    private String userId;
    private String urlId;
    /**
     * Free text describing the operation; the bean does not limit its length or format.
     */
    private String operRecord;
    private String ip;
    private String browser;
    /**
     * A java.util.Date, so it carries time of day down to milliseconds, not just the date.
     */
    private Date insTimestamp;
    private String action;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUrlId() {
        return urlId;
    }

    public void setUrlId(String urlId) {
        this.urlId = urlId;
    }

    public String getOperRecord() {
        return operRecord;
    }

    public void setOperRecord(String operRecord) {
        this.operRecord = operRecord;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getBrowser() {
        return browser;
    }

    public void setBrowser(String browser) {
        this.browser = browser;
    }

    public Date getInsTimestamp() {
        return insTimestamp;
    }

    public void setInsTimestamp(Date insTimestamp) {
        this.insTimestamp = insTimestamp;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
