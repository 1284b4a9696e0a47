/*
 * A read-only record of one entry: type, type name, description, status and creation datetime, all
 * strings, plus lists of File_Log_array and Remark_data entries. m_cpl_type and cpl_name arrive
 * separately, and nothing here maps one to the other. The status is text, so compare it as a
 * string. Either list is null when not filled.
 */
package com.app.uparking.DAO.MemberRecord;

import com.app.uparking.ParkingSpaceBookingManagement.DAO.File_Log_array;
import com.app.uparking.ParkingSpaceBookingManagement.DAO.Remark_data;

import java.util.List;

public class MemberRecordComplaint_data {
    private String m_cpl_type;
    private String cpl_name;
    private String m_cpl_description;
    private String m_cpl_status;
    private String m_cpl_create_datetime;
    private List<File_Log_array> file_logs_array;
    private List<Remark_data> remark_data;

    public String getM_cpl_type() {
        return m_cpl_type;
    }

    public String getCpl_name() {
        return cpl_name;
    }

    public String getM_cpl_description() {
        return m_cpl_description;
    }

    public String getM_cpl_status() {
        return m_cpl_status;
    }

    public String getM_cpl_create_datetime() {
        return m_cpl_create_datetime;
    }

    public List<File_Log_array> getFile_logs_array() {
        return file_logs_array;
    }

    public List<Remark_data> getRemark_data() {
        return remark_data;
    }
}
