/*
 * Wraps an array of MemberRecordComplaint_data rows, which getData returns as the same reference.
 */
package com.app.uparking.DAO.MemberRecord;

public class MemberRecordComplaint {
    private MemberRecordComplaint_data[] data;

    public MemberRecordComplaint_data[] getData() {
        return data;
    }
}
