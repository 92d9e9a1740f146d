/*
 * Gson target for received invitations: each entry pairs the inviting member with an Integer
 * status that stays null when the reply omits it.
 */
package com.lorlevan.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 收到的相亲邀请 value.list
 */
public class GetAppointList extends BaseBean {

    private ValueEntity value;

    public ValueEntity getValue() {
        return value;
    }

    public static class ValueEntity implements Serializable {

        private List<ListEntity> list;

        public List<ListEntity> getList() {
            return list;
        }

        public static class ListEntity implements Serializable {
            /** 邀请人 */
            private MemberEntity member;
            /** 0 未处理，1 已同意，2 已拒绝 */
            private Integer status;

            public MemberEntity getMember() {
                return member;
            }

            public Integer getStatus() {
                return status;
            }

            /**
             * An empty subclass, so the inviting member has exactly the profile fields of a
             * UserList entry.
             */
            public static class MemberEntity extends UserList.ValueEntity.ListEntity {
            }
        }
    }
}
