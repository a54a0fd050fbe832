package com.velnevik.sdktools.util;

import com.velnevik.sdktools.listen.IJQDominoPrivateAction;

/**
 * 私有扩展动作的持有者：邮件（Domino）模块存在时注入其实现，未注入时为 null
 */
public class JQPrivateActionUtil {

    private static volatile JQPrivateActionUtil instance;

    private IJQDominoPrivateAction dominoPrivateAction;

    private JQPrivateActionUtil() {
    }

    public static JQPrivateActionUtil getInstance() {
        if (instance == null) {
            synchronized (JQPrivateActionUtil.class) {
                if (instance == null) {
                    instance = new JQPrivateActionUtil();
                }
            }
        }
        return instance;
    }

    public IJQDominoPrivateAction getDominoPrivateAction() {
        return dominoPrivateAction;
    }

    public void setDominoPrivateAction(IJQDominoPrivateAction dominoPrivateAction) {
        this.dominoPrivateAction = dominoPrivateAction;
    }
}
