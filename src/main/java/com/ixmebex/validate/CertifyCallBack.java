package com.ixmebex.validate;

import com.common.theone.interfaces.common.model.ValidateBean;

/**
 * 实名认证结果回调
 */
public interface CertifyCallBack {

    /**
     * 可以进入游戏
     */
    void onSuccess(ValidateBean validateBean);

    /**
     * 未成年人不能游戏，游戏应关闭
     */
    void onAppClose();
}
