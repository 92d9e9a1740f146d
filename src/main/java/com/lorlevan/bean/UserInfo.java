/*
 * Gson target for one member's details, where value.member carries every UserList entry field plus
 * job.
 */
package com.lorlevan.bean;

import java.io.Serializable;

/**
 * 会员信息 value.member
 */
public class UserInfo extends BaseBean {

    private ValueEntity value;

    public ValueEntity getValue() {
        return value;
    }

    public static class ValueEntity implements Serializable {

        private MemberEntity member;

        public MemberEntity getMember() {
            return member;
        }

        /**
         * Extends the list entry, so the profile fields parsed here are the same as those of a
         * UserList entry.
         */
        public static class MemberEntity extends UserList.ValueEntity.ListEntity {
            private String job;

            public String getJob() {
                return job;
            }
        }
    }
}
