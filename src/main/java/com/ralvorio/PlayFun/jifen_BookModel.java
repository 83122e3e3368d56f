package com.ralvorio.PlayFun;

/**
 * 书籍
 * 
 */
public class jifen_BookModel{

	/** 代号 */
	public String book_id;
	/** 书名 */
	public String book_name;
	/** 书籍所属类别ID */
	public String sort_id;
	/** 书籍作者 */
	public String author;
	/** 书籍状态 */
	public String book_state_s;
	/** 主人公 */
	public String leading_role;
	/** 更新时间 */
	public String update_time;
	/** 上次更新的章节url **/
	public String last_update_section_url;
	/** 上次更新的章节名称 */
	public String last_update_section_title;
	/** 书籍的简介 */
	public String introduction;
	/** 收藏标志 */
	public int favo_flag;
	/**
	 * Like the other text fields, these stay null until assigned. This class sets no defaults and
	 * does no checks.
	 */
	public String out_book_pic;
	public String out_book_url;

}
