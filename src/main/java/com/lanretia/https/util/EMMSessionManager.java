package com.lanretia.https.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 保存与 EMM 服务端的会话：session cookie 与防重放的 requestCode 列表。
 */
public class EMMSessionManager {

    private static EMMSessionManager instance;

    private String sessionId;

    private List<String> codeList;

    private EMMSessionManager() {
    }

    public static synchronized EMMSessionManager getInstance() {
        if (instance == null) {
            instance = new EMMSessionManager();
        }
        return instance;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public List<String> getCodeList() {
        return codeList;
    }

    public void setCodeList(List<String> codeList) {
        this.codeList = codeList == null ? null : Collections.synchronizedList(new ArrayList<String>(codeList));
    }

    public void addCodeToList(String code) {
        if (codeList == null) {
            codeList = Collections.synchronizedList(new ArrayList<String>());
        }
        codeList.add(code);
    }

    public void removeCodeFromList(int index) {
        if (codeList != null && index >= 0 && index < codeList.size()) {
            codeList.remove(index);
        }
    }
}
