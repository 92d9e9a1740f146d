/*
 * Gson target for a member list reply, where value.list holds profile entries. Its ListEntity is
 * the shared profile shape that GetAppointList and UserInfo extend, so a field added here is
 * parsed in all three replies.
 */
package com.lorlevan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会员列表 value.list
 */
public class UserList extends BaseBean {

    private ValueEntity value;

    public ValueEntity getValue() {
        return value;
    }

    public static class ValueEntity implements Serializable {

        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        /**
         * Read-only from the app's side: Gson sets the private fields by reflection, so no setters
         * are needed. JSON keys must match the field names exactly, and keys missing from the
         * reply leave their fields null.
         */
        public static class ListEntity implements Serializable {
            private String uuid;
            private String nickname;
            private String headImgurl;
            /**
             * These are boxed Integer rather than int, so a missing sex, age or height stays null
             * instead of 0, and callers must check for null before unboxing.
             */
            private Integer sex;
            private Integer age;
            private String education;
            private String demanding;
            private String birthday;
            private Integer height;
            private String residence;
            private String province;
            private String city;
            private String country;

            public String getUuid() {
                return uuid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getHeadImgurl() {
                return headImgurl;
            }

            public Integer getSex() {
                return sex;
            }

            public Integer getAge() {
                return age;
            }

            public String getEducation() {
                return education;
            }

            public String getDemanding() {
                return demanding;
            }

            public String getBirthday() {
                return birthday;
            }

            public Integer getHeight() {
                return height;
            }

            public String getResidence() {
                return residence;
            }

            public String getProvince() {
                return province;
            }

            public String getCity() {
                return city;
            }

            public String getCountry() {
                return country;
            }
        }
    }
}
