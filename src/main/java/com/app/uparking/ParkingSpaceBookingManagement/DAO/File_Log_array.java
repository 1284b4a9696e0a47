/*
 * Describes one file entry through string fields: an id, a full path, a file name, a system file
 * name with a thumbnail variant, and a description. Several other records in this package reuse it
 * as the element type of their file_logs_array lists, and it offers only getters.
 */
package com.app.uparking.ParkingSpaceBookingManagement.DAO;

public class File_Log_array {
    private String fl_id;
    private String fl_full_path;
    private String fl_file_name;
    private String fl_system_file_name;
    private String fl_system_file_name_thumb;
    private String fl_description;

    public String getFl_id() {
        return fl_id;
    }

    public String getFl_full_path() {
        return fl_full_path;
    }

    public String getFl_file_name() {
        return fl_file_name;
    }

    public String getFl_system_file_name() {
        return fl_system_file_name;
    }

    public String getFl_system_file_name_thumb() {
        return fl_system_file_name_thumb;
    }

    public String getFl_description() {
        return fl_description;
    }
}
