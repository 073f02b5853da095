/*
 * Collects the filters for a checkpoint search: a type, a time range, a channel name, an optional
 * device list with its count, two further int options, and nested car and face criteria. All
 * fields are public and also have accessors. No method checks or combines them, so the caller must
 * keep related values consistent. The car and face criteria use the nested classes declared at the
 * bottom of this class, not the package-level types with the same names.
 */
package com.garroto.vmssdk.Model;

public class ICBayonetSearchCondition {

    /**
     * nType : 0-查人 1-查车
     * szChnName : 卡口名称
     * stDeviceInfo : search by device , while nDevCount = 0,search all device
     */

    public int nType;
    /**
     * Nothing here keeps nStartTime at or below nEndTime; the caller supplies both values.
     */
    public int nStartTime;
    public int nEndTime;
    public String szChnName;

    /**
     * Kept apart from stDeviceInfo: nothing here sets it from the array length, so after
     * setStDeviceInfo with three devices the caller must also call setnDevCount(3).
     */
    public int nDevCount;

    public DeviceInfo[] stDeviceInfo;
    public int nOrgIndex;
    public int nOptType;
    /**
     * Inside this class the name ICBayonetCarInfo resolves to the nested class below, not the
     * package-level one, so this object has szCardNum rather than szCarNumber. The same holds for
     * the face field on the next line. Both fields start non-null, so a caller can fill in
     * criteria without creating the objects first.
     */
    public ICBayonetCarInfo icBayonetCarInfo = new ICBayonetCarInfo();
    public ICBayonetFaceInfo icBayonetFaceInfo = new ICBayonetFaceInfo();

    public ICBayonetCarInfo getIcBayonetCarInfo() {
        return icBayonetCarInfo;
    }

    public ICBayonetFaceInfo getIcBayonetFaceInfo() {
        return icBayonetFaceInfo;
    }

    /**
     * Returns the stored array itself, so writing into the returned array changes this condition.
     */
    public DeviceInfo[] getStDeviceInfo() {
        return stDeviceInfo;
    }

    public String getSzChnName() {
        return szChnName;
    }

    public int getnDevCount() {
        return nDevCount;
    }

    public int getnEndTime() {
        return nEndTime;
    }

    public int getnOptType() {
        return nOptType;
    }

    public int getnOrgIndex() {
        return nOrgIndex;
    }

    public int getnStartTime() {
        return nStartTime;
    }

    public int getnType() {
        return nType;
    }

    public void setIcBayonetCarInfo(ICBayonetCarInfo icBayonetCarInfo) {
        this.icBayonetCarInfo = icBayonetCarInfo;
    }

    public void setIcBayonetFaceInfo(ICBayonetFaceInfo icBayonetFaceInfo) {
        this.icBayonetFaceInfo = icBayonetFaceInfo;
    }

    public void setStDeviceInfo(DeviceInfo[] stDeviceInfo) {
        this.stDeviceInfo = stDeviceInfo;
    }

    public void setSzChnName(String szChnName) {
        this.szChnName = szChnName;
    }

    public void setnDevCount(int nDevCount) {
        this.nDevCount = nDevCount;
    }

    public void setnEndTime(int nEndTime) {
        this.nEndTime = nEndTime;
    }

    public void setnOptType(int nOptType) {
        this.nOptType = nOptType;
    }

    public void setnOrgIndex(int nOrgIndex) {
        this.nOrgIndex = nOrgIndex;
    }

    public void setnStartTime(int nStartTime) {
        this.nStartTime = nStartTime;
    }

    public void setnType(int nType) {
        this.nType = nType;
    }

    /**
     * Because this is a non-static inner class, each instance holds a reference to its enclosing
     * condition. Code outside the class must therefore create one with condition.new
     * ICBayonetFaceInfo(). It does not implement Serializable.
     */
    public class ICBayonetFaceInfo {
        /**
         * age : 年龄
         * beard : 有胡子
         * eye : 有眼睛
         * mask : 是否戴口罩
         * mouth : 嘴巴情况
         * szSex : 性别
         */

        public int age;
        public int beard;
        public int eye;
        public int mask;
        public int mouth;
        public String szSex;

        public int getAge() {
            return age;
        }

        public int getBeard() {
            return beard;
        }

        public int getEye() {
            return eye;
        }

        public int getMask() {
            return mask;
        }

        public int getMouth() {
            return mouth;
        }

        public String getSzSex() {
            return szSex;
        }

        public void setAge(int age) {
            this.age = age;
        }

        public void setBeard(int beard) {
            this.beard = beard;
        }

        public void setEye(int eye) {
            this.eye = eye;
        }

        public void setMask(int mask) {
            this.mask = mask;
        }

        public void setMouth(int mouth) {
            this.mouth = mouth;
        }

        public void setSzSex(String szSex) {
            this.szSex = szSex;
        }
    }

    /**
     * The same inner-class rule applies here. Its field is named szCardNum, where the
     * package-level ICBayonetCarInfo has szCarNumber, so copying between the two types needs each
     * field assigned by hand.
     */
    public class ICBayonetCarInfo {
        /**
         * szCardColor : 车牌颜色
         * szCardNum : 车牌号码
         * szDevColor : 车身颜色
         * szType : 车辆类型
         */

        public String szCardColor;
        public String szCardNum;
        public String szDevColor;
        public String szType;

        public String getSzCardColor() {
            return szCardColor;
        }

        public String getSzCardNum() {
            return szCardNum;
        }

        public String getSzDevColor() {
            return szDevColor;
        }

        public String getSzType() {
            return szType;
        }

        public void setSzCardColor(String szCardColor) {
            this.szCardColor = szCardColor;
        }

        public void setSzCardNum(String szCardNum) {
            this.szCardNum = szCardNum;
        }

        public void setSzDevColor(String szDevColor) {
            this.szDevColor = szDevColor;
        }

        public void setSzType(String szType) {
            this.szType = szType;
        }
    }
}
