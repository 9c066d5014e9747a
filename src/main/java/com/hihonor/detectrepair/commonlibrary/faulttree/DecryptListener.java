package com.hihonor.detectrepair.commonlibrary.faulttree;

import java.io.File;

/**
 * 解密的监听类.
 */
public interface DecryptListener {
    /**
     * 解密的回调函数.
     *
     * @param success 是否解密成功,true 为成功
     * @param file    解密文件
     */
    void onDecryptComplete(boolean success, File file);
}
