/*
 * Models a login reply: desc plus a result with three parts. An account part holds user id, money
 * amount, VIP id and type, and four long time values. A business package part holds an int
 * discount. An IUserThirdDto part holds province, operator and type. All values are read-only, and
 * any of the three parts may be null if it was never filled.
 */
package com.iflytek.mea.vbgvideo.bean;

public class LoginResponse {
    private String desc;
    private Result result;

    public String getDesc() {
        return desc;
    }

    public Result getResult() {
        return result;
    }

    public static class Result {
        private IUserAccountDto iUserAccountDto;
        private IBusinessPackageDto iBusinessPackageDto;
        private IUserThirdDto iUserThirdDto;

        /**
         * Getter spelling differs: getiUserAccountDto and getiBusinessPackageDto use a lowercase
         * i, getIUserThirdDto an uppercase one.
         */
        public IUserAccountDto getiUserAccountDto() {
            return iUserAccountDto;
        }

        public IBusinessPackageDto getiBusinessPackageDto() {
            return iBusinessPackageDto;
        }

        public IUserThirdDto getIUserThirdDto() {
            return iUserThirdDto;
        }

        public static class IUserAccountDto {
            private String userId;
            /**
             * Money amount, VIP id and VIP type are strings, so callers must parse them before
             * comparing them as numbers.
             */
            private String moneyAmount;
            private String vipId;
            private String vipType;
            /**
             * Two ranges, vipStartTime to vipEndTime and packageStartTime to packageEndTime; each
             * value reads 0 when never set, and nothing here checks that a start comes before its
             * end.
             */
            private long vipStartTime;
            private long vipEndTime;
            private long packageStartTime;
            private long packageEndTime;

            public String getUserId() {
                return userId;
            }

            public String getMoneyAmount() {
                return moneyAmount;
            }

            public String getVipId() {
                return vipId;
            }

            public String getVipType() {
                return vipType;
            }

            public long getVipStartTime() {
                return vipStartTime;
            }

            public long getVipEndTime() {
                return vipEndTime;
            }

            public long getPackageStartTime() {
                return packageStartTime;
            }

            public long getPackageEndTime() {
                return packageEndTime;
            }
        }

        public static class IBusinessPackageDto {
            /**
             * An int that reads 0 when never set.
             */
            private int discount;

            public int getDiscount() {
                return discount;
            }
        }

        public static class IUserThirdDto {
            private String province;
            private String operator;
            private String type;

            public String getProvince() {
                return province;
            }

            public String getOperator() {
                return operator;
            }

            public String getType() {
                return type;
            }
        }
    }
}
