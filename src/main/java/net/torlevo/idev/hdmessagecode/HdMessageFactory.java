/*
 * Loads hdmessagecode.properties once, when the singleton is built during class initialization,
 * and turns message codes into HdMessageCode beans. The file is read as UTF-8, so Chinese text
 * survives. A code missing from the file falls back to the code itself as its text. The detail
 * overloads append a full-width colon and the detail to that text.
 */
package net.torlevo.idev.hdmessagecode;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.PersistenceException;

/**
 * 按代码生成HdMessageCode，消息文字取自hdmessagecode.properties
 */
public class HdMessageFactory {

    public static final String ERROR_CODE = "comnError";
    /**
     * Built eagerly, so the file is already read before getInstance first returns.
     */
    private static final HdMessageFactory INSTANCE = new HdMessageFactory();
    private final Properties messages = new Properties();

    private HdMessageFactory() {
        try (Reader reader = new InputStreamReader(HdMessageFactory.class.getResourceAsStream("/hdmessagecode.properties"), StandardCharsets.UTF_8)) {
            messages.load(reader);
        } catch (IOException ex) {
            // A read failure is only logged; the factory still works with an empty table, so every
            // lookup echoes its code.
            Logger.getLogger(HdMessageFactory.class.getName()).log(Level.SEVERE, "[HdMessageFactory]无法读取消息文件hdmessagecode.properties", ex);
        }
    }

    public static HdMessageFactory getInstance() {
        return INSTANCE;
    }

    public HdMessageCode getHdMessageCode(String code) {
        HdMessageCode msg = new HdMessageCode();
        msg.setCode(code);
        msg.setMsg(messages.getProperty(code, code));
        return msg;
    }

    public HdMessageCode getHdMessageCode(String code, String detail) {
        HdMessageCode msg = getHdMessageCode(code);
        msg.setMsg(msg.getMsg() + "：" + detail);
        return msg;
    }

    /**
     * @return 数据库持久化异常为dbPersistError，其它异常为comnError，消息后附异常信息
     */
    public HdMessageCode getHdMessageCode(Exception e) {
        // For example, a PersistenceException with message "x" becomes code dbPersistError with
        // msg "<its text>：x".
        return getHdMessageCode(e instanceof PersistenceException ? "dbPersistError" : ERROR_CODE, e.getMessage());
    }
}
