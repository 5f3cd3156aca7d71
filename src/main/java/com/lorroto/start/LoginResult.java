/*
 * Holds a login reply: an int code, a message and, under getData(), the member's profile with a
 * nested AccountBean of balances. The profile gives names, ids, rank, region, a face_path and a
 * shop id. The account gives eight figures as strings plus an int is_freeze. No field has a
 * setter, so callers only read what was filled from outside, and any level reached through
 * getData() or getAccount() can be null.
 */
package com.lorroto.start;

public class LoginResult {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String user_name;
        private String mobile;
        /**
         * The ids are ints, so an absent value reads as 0 rather than null, and a caller cannot
         * tell a missing id from a zero one.
         */
        private int member_id;
        private int parent_id;
        private String rank_name;
        private String province;
        private String city;
        private String area;
        private String face_path;
        private int shop_id;
        /**
         * The balances live in this nested object, not on the profile itself.
         */
        private AccountBean account;

        public String getUser_name() {
            return user_name;
        }

        public String getMobile() {
            return mobile;
        }

        public int getMember_id() {
            return member_id;
        }

        public int getParent_id() {
            return parent_id;
        }

        public String getRank_name() {
            return rank_name;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }

        public String getArea() {
            return area;
        }

        public String getFace_path() {
            return face_path;
        }

        public int getShop_id() {
            return shop_id;
        }

        public AccountBean getAccount() {
            return account;
        }

        public static class AccountBean {
            private String amount;
            private String point;
            private String return_point;
            private String reserve_point;
            private String exp_coins;
            private String love_fund;
            private String insurance;
            private String stock;
            /**
             * is_freeze is an int, unlike the string figures beside it, so it reads as 0 when
             * absent.
             */
            private int is_freeze;

            public String getAmount() {
                return amount;
            }

            public String getPoint() {
                return point;
            }

            public String getReturn_point() {
                return return_point;
            }

            public String getReserve_point() {
                return reserve_point;
            }

            public String getExp_coins() {
                return exp_coins;
            }

            public String getLove_fund() {
                return love_fund;
            }

            public String getInsurance() {
                return insurance;
            }

            public String getStock() {
                return stock;
            }

            public int getIs_freeze() {
                return is_freeze;
            }
        }
    }
}
