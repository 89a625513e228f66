package com.beltavel.chat.domain;

public class VideoEntity {
	public VideoEntity() {
	}

	public int	 duration; // 时长
	public String title;   // 名字
	public int ID; //id
	public String filePath; // 文件路径
	public int	 size; // 大小
	

}
