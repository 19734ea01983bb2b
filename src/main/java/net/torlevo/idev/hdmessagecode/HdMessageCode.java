/*
 * Reply bean for the front end. HdMessageFactory fills code with the lookup key and msg with its
 * text, while data stays null unless a caller sets it.
 */
package net.torlevo.idev.hdmessagecode;

/**
 * 返回给前端的消息：代码、文字（前端读取msg）以及附带的数据
 */
public class HdMessageCode {

    private String code;
    private String msg;
    private Object data;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
