package com.telnebex.tourist_culture2.infos;

/**
 * The envelope of the home data (App/index/index): status 200 carries the data, as JSON text, and
 * any other status a message for the user.
 */
public class HttpResult {
    private int status;
    private String msg;
    private String data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
