/*
 * Maps numeric result codes to enum constants that carry a Chinese description. Each constant
 * stores its code and text through the constructor, and code() and desc() read them back.
 * getMsgByCode turns a raw int into a message by scanning values() in declaration order, and falls
 * back to ERR_UNKNOWN's text with the code appended. Codes are not unique: -4003 and -4008 each
 * appear twice, and the earlier declaration decides the text returned.
 */
package com.garroto.vmssdk.util;

public enum SDKError {
    /**
     * Zero is the success code; every other value names a specific failure.
     */
    OK(0,"OK"),
    BufferLack(13,"缓冲区不足"),
    WouldBlock(4001,"操作暂时无法完成"),
    /**
     * Shares -4008 with IC_ERROR_TCPRECV further down, so a lookup of -4008 returns this
     * constant's text.
     */
    TcpRecv(-4008,"TCP接收出错"),
    ParamsErr(100001,"参数异常"),
    VerifyTimeout(-3309,"认证超时"),
    /**
     * Shares -4003 with IC_ERROR_IVALHANDLE; because this one is declared first,
     * getMsgByCode(-4003) returns "句柄无效", not "无效句柄".
     */
    InvalideHandle(-4003,"句柄无效"),
    RecvEnd(4003,"接收到结束包"),
    Failure(-1,"未知错误"),

    /**
     * Codes from here on are mostly written in hexadecimal, for example 0x33 is 51 and 0x03E9 is
     * 1001, so a decimal code from a caller matches only after that conversion.
     */
    IC_ERROR_VERIFY_PTZLOCKED(0x33,"云台已锁定，请先解锁"),
    IC_ERROR_VERIFY_UNLOCKPTZPRIFAILED(0x34,"用户优先级不足，不能解锁云台"),
    IC_ERROR_VERIFY_PREPOINTREFED(0x35,"预置点被引用"),
    IC_ERROR_OUT_OF_RANGE(0x03E9,"设置值不在取值范围内"),
    IC_ERROR_UNSUPPORT(0x03EA,"操作不支持"),
    IC_ERROR_INVALID_PARAM (0x03EB,"参数错误"),
    IC_ERROR_INVALID_FORMAT (0x03EC,"报文格式错误"),
    IC_ERROR_INVALID_RESOURCE (0x03ED,"资源类型错误"),
    IC_ERROR_OPERATE_FAILED (0x03EE,"操作失败"),
    IC_ERROR_WITHOUT_PERMISSION (0x03EF,"操作没有权限"),
    IC_ERROR_UNUSABLE (0x03F0,"通道不在线"),
    IC_ERROR_FUNCTION_FAILED (0x03F1,"功能失效"),
    IC_ERROR_TIME_OUT (0x03F2,"功能超时"),
    IC_ERROR_ROUTE_MODE (0x05DD,"路由器模式导致申请流失败"),
    IC_ERROR_STREAM_DISABLE (0x05DE,"该流被禁用导致申请流失败"),
    IC_ERROR_FLOW_LIMIT (0x05DF,"流量限制导致申请流失败"),
    IC_ERROR_TIME_LIMIT (0x05E0,"上网时长限制导致申请流失败"),
    IC_ERROR_NO_RULE (0x05E1,"命令没有转发关系"),

    IC_ERROR_FORMAT (0x07D1,"错误的消息体格式"),
    IC_ERROR_PARAM(0x07D2,"错误的参数"),
    IC_ERROR_UNSUPPORTOPERATION (0x07D3,"不支持的操作"),
    IC_ERROR_DESTINATION (0x07D4,"目标鉴权失败"),
    IC_ERROR_PRIORITY (0x07D5,"优先级鉴权失败"),
    IC_ERROR_EPID (0x07D6,"EPID鉴权失败"),
    IC_ERROR_NOOPTPERMISSION (0x07D7,"操作鉴权失败"),
    IC_ERROR_NORESPERMISSION (0x07D8,"资源鉴权失败"),
    IC_ERROR_TIMEOUT (0x07D9,"命令超时"),
    IC_ERROR_ROUTEFAILED (0x07DA,"路由失败"),
    IC_ERROR_NOOBJPERMISSION (0x07DB,"没有对象操作权限"),
    IC_ERROR_OBJNOTEXIST (0x07DC,"对象不存在"),
    IC_ERROR_OBJALREADYEXIST (0x07DD,"对象已存在"),
    IC_ERROR_USERFULL (0x07DE,"超过支持的最大用户数"),
    IC_ERROR_USEROPTOVERFLOW (0x07DF,"目标用户支持的操作集过大"),
    IC_ERROR_LOWPRIORITY (0x07E0,"优先级不足"),
    IC_ERROR_TOKENNOTEXSIT (0x07E1,"请求的令牌不存在"),
    IC_ERROR_NOVALIDDISPATCHER(0x07E2,"没有可用的分发单元"),
    IC_ERROR_AUDIO_CHANNEL_OCCUPY(0x07E3,"音频输出通道已被占用"),
    IC_ERROR_INVALIDRES (0x07E4,"非法的资源"),
    IC_ERROR_STREAMOVERLOADED (0x07E5,"超过最大的流转发负荷"),
    IC_ERROR_NOVALIDOSS (0x07E7,"没有可用的云存储服务"),
    IC_ERROR_NORECORD (0x07E8,"没有可点播录像"),
    IC_ERROR_INVALIDVODID (0x07E9,"非法的点播ID"),
    IC_ERROR_VERIFY_USERTHIRDPARTY(0x8CE,"第三方用户，不允许登录"),

    IC_ERROR_KICKUSER_DELETEEP(0x834,"企业已被删除"),
    IC_ERROR_KICKUSER_DELETEORG(0x835,"组织已被删除"),
    IC_ERROR_KICKUSER_DELETEUSER(0x836,"用户已被删除"),
    IC_ERROR_KICKUSER_ACTOREXPIRED(0x837,"角色已过期"),
    IC_ERROR_KICKUSER_CLIENT(0x838,"已被高等级用户踢下线"),
    IC_ERROR_KICKUSER_DELETEACTOR(0x839,"角色已被删除"),
    IC_ERROR_KICKUSER_DISABLE(0x83A,"用户被禁用"),
    IC_ERROR_KICKUSER_TIMEOUT(0x83B,"较长时间未做操作，已被踢下线"),

    IC_ERROR_VERIFY_USERNOTEXIST (0x899,"用户不存在"),
    IC_ERROR_VERIFY_USERINACTIVE (0x89A,"用户被禁用"),
    IC_ERROR_VERIFY_EPIDINACTIVE (0x89B,"EPID被禁用"),
    IC_ERROR_VERIFY_PASSWORDWRONG(0x89E,"密码错误"),
    IC_ERROR_VERIFY_USBKEYINVALID(0x89F,"无效的USBKey"),
    IC_ERROR_VERIFY_USERFULL(0x8A0,"用户已满"),
    IC_ERROR_VERIFY_TIMEOUT(0x8A1,"认证超时"),
    IC_ERROR_VERIFY_ROUTEFAILED(0x8A2,"路由失败"),
    IC_ERROR_VERIFY_AUTHKEYINVALID(0x8A3,"无效的AuthKey"),
    IC_ERROR_VERIFY_EPONLINEUSERFULL(0x8A4,"超过企业限制的最大在线用户数"),
    IC_ERROR_VERIFY_USERNOTREUSE(0x8A5,"用户不能复用"),
    IC_ERROR_VERIFY_USERACTOREXPIRED(0x8A6,"用户角色过期"),

    IC_ERROR_MC_WOULDBLOCK(0xBB9,"操作正在进行中"),
    IC_ERROR_MC_PARAM(0xBBA,"函数参数错误"),
    IC_ERROR_REQTIMEOUT(0xBBB,"请求超时"),
    IC_ERROR_STATUS(0xBBC,"状态错误"),
    IC_ERROR_NOEXTPARAM(0xBBD,"无扩展参数"),
    /**
     * From here the codes are negative decimals in blocks such as -30xx, -31xx and -32xx, mixed
     * with a few positive ones like 4002.
     */
    IC_ERROR_UNKOWN( -3001,"未定义错误"),
    IC_ERROR_SOCKETCONNECT(-3002,"SOCKET连接错误"),
    IC_ERROR_CONTIMEOUT(-3003,"连接超时"),
    IC_ERROR_MC_MALLOC(-3004,"内存分配出错"),
    IC_ERROR_SENDDATA(-3005,"发送数据时出错"),
    IC_ERROR_RECVDATA(-3006,"接收数据时出错"),
    IC_ERROR_STOP(-3007,"操作被中止"),
    IC_ERROR_NOROUTE(-3008,"路由失败"),
    IC_ERROR_NOSERVER(-3009,"服务未开启"),
    IC_ERROR_UNREACHABLE(-3010,"地址不可达"),
    IC_ERROR_EXTPARAMLEN(-3104,"扩展参数长度错误"),
    IC_ERROR_HTTPHEADNOCONTENT(-3108,"HTTP头中无Content-Length"),
    IC_ERROR_HTTPHEADOVERFLOW(-3109,"HTTP头中的Content-Length溢出"),
    IC_ERROR_HTTPCONTENTNOXMLHEAD(-3110,"HTTP内容中没有XML头"),
    IC_ERROR_HTTPCONTENTXMLFORMAT(-3111,"HTTP内容中XML格式错误"),
    IC_ERROR_REDIRECTRESULT(-3112,"挑战报文版本号不对"),
    IC_ERROR_REDIRECTVERSION(-3113,"地址不可达"),
    IC_ERROR_SYNCFLAG(-3201,"起始字符错误"),
    IC_ERROR_VERSION(-3202,"版本错误"),
    IC_ERROR_CTRLFLAG(-3203,"控制字段错误"),
    IC_ERROR_MSGTYPE(-3204,"消息类型错误"),
    IC_ERROR_PACKETLEN(-3205,"包长度错误"),
    IC_ERROR_PACKETTYPE(-3206,"包类型错误"),
    IC_ERROR_BODYLEN(-3207,"包体长度非8字节整数倍"),
    IC_ERROR_REGISTER_UNKOWN(-3299,"（注册）未知错误,-1和其他不在范围内的值"),
    IC_ERROR_REDIRECT_UNKOWN(-3499,"（重定向）未知错误,-1和其他不在范围内的值"),
    IC_ERROR_MC_FORMAT(-3501,"报文格式出错"),
    IC_ERROR_UNSUPPORT_TERMINAL_TYPE(-3502,"不支持的终端类型"),
    IC_ERROR_NONE_ONLINE(-3503,"没有在线的PUI或CUI"),
    IC_ERROR_NONE_SUPPORT_REDIRECT(-3504,"没有支持重定向的CUI"),
    IC_ERROR_UNSUPPORT_PRUDUCER_ID(-3505,"不支持该厂商ID"),

    IC_ERROR_FRAMEBUF_LEN(4002,"帧长度错误"),

    IC_ERROR_UNKNOW(-4001,"参数错误"),
    IC_ERROR_DC_PARAM(-4002,"帧长度错误"),
    IC_ERROR_IVALHANDLE(-4003,"无效句柄"),
    IC_ERROR_DC_MALLOC(-4004,"内存错误"),
    IC_ERROR_DC_TIMEOUT(-4005,"超时"),
    IC_ERROR_CONNECT(-4006,"连接错误"),
    IC_ERROR_TCPSEND(-4007,"TCP发送出错"),
    IC_ERROR_TCPRECV(-4008,"TCP接收出错"),
    IC_ERROR_UDP(-4010,"UDP网络出错"),
    IC_ERROR_DC_UNSUPPORT(-4012,"操作不支持"),
    IC_ERROR_NOTINIT(-4013,"没有初始化"),
    IC_ERROR_INVTOKEN(-4101,"无效令牌"),
    IC_ERROR_CHTYPEERR(-4102,"通道类型错误"),
    IC_ERROR_PACKET_BFLAG(-4204,"帧开始标志错误"),
    IC_ERROR_PACKET_EFLAG(-4205,"帧结束标志错误"),
    IC_ERROR_FRAME_TYPE(-4211,"帧类型错误"),
    IC_ERROR_FRAME_LEN(-4212,"数据帧长度错误"),
    IC_ERROR_FRAME_WITH_HEIGHT(-9998,"数据帧宽高异常"),
    /**
     * Besides being a normal constant, this one supplies the prefix for the fallback message when
     * no code matches.
     */
    ERR_UNKNOWN(-9999,"未捕捉到的错误");

    /**
     * Compared with ==, so lookups need the exact int; the value is not unique across constants.
     */
    private int error;
    private String desc;

    SDKError(int error ,String desc){
        this.error = error;
        this.desc = desc;
    }

    /**
     * Linear search over all constants, so its cost grows with the enum size; it never returns
     * null.
     */
    public static String getMsgByCode(int r){
        for (SDKError e : SDKError.values()) {
            // Returns on the first match, which makes declaration order matter for duplicated
            // codes.
            if(e.error == r){
                return e.desc;
            }
        }
        // For an unlisted code such as 12345 the result is "未捕捉到的错误,错误码:12345", while -9999 itself
        // returns only "未捕捉到的错误" from the loop.
        return ERR_UNKNOWN.desc+",错误码:"+r;
    }

    /**
     * Returns the raw numeric code, which is what getMsgByCode compares against.
     */
    public int code(){
        return error;
    }

    public String desc(){
        return desc;
    }
}
