package app.crypto2;

import com.mitavan.survey.security.JNIBridge;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;

public class SurveySigner {
    /**
     * 构建表单数据的签名
     * @param formId 表单ID
     * @param itemNo 行号
     * @param itemIndex 列序号
     * @param formVer 表单版本号
     * @param itemVer 行版本号
     * @param tenantId 租户ID
     * @param userId 用户ID
     * @param createTime 创建时间戳
     * @param lastUpdate 最后更新时间戳
     * @param privateKey 私钥
     * @return 签名
     */
    public static String buildSignature(
            String formId, String itemNo, int itemIndex, int formVer, int itemVer,
            String tenantId, String userId, double createTime, double lastUpdate,
            PrivateKey privateKey) throws NoSuchAlgorithmException, SignatureException, InvalidKeyException {
        // 由 JNIBridge 根据所有字段构建原始签名数据
        String dbox = JNIBridge.invokeFun6(formId, itemNo, itemIndex, formVer, itemVer, tenantId, userId, createTime, lastUpdate);
        // What gets signed is the uppercase 64-character hex string of the SM3 digest, not the raw
        // digest bytes. A verifier must rebuild the same field string and hex case.
        String sm3Hash=Sm3Hash.hashToHex(dbox);
        return KeyStoreSigner.signData(sm3Hash,privateKey);
    }
}
