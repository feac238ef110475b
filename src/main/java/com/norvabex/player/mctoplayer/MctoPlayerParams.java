/*
 * Holds general configuration values: platform ids and codes, logging, directory paths, domain,
 * memory limit, app version and device id. The constructor sets every String to empty, every int
 * to 0 and print_in_console to false, so no field is null until a caller assigns one.
 */
package com.norvabex.player.mctoplayer;

public class MctoPlayerParams {
	public int platform;
	public String platform_code;
	public boolean print_in_console;
	public String log_path_file;
	public String config_root_directory;
	public String data_root_directory;
	public String module_path_json;
	public String global_domain;
	public int max_memory_size;
	public String app_version;
	public String device_id;
	public int p1_id;		
	public int p2_id;
	public String extend_info;

	public MctoPlayerParams() {
		platform = 0;
		platform_code = "";
		print_in_console = false;
		log_path_file = "";
		config_root_directory = "";
		data_root_directory = "";
		module_path_json = "";
		global_domain = "";
		max_memory_size = 0;	
		app_version = "";
		device_id = "";	
		p1_id = 0;		
		p2_id = 0;
		extend_info = "";
	}
}
