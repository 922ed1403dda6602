/*
 * Plain data holder for one video's id, play length, file size, title and file path.
 */
package com.prideza.doulaizu.domain;

public class VideoEntity
{
    public int ID;
    public int duration; // 播放长度
    public int size; // 文件大小
    public String title;
    public String filePath;
}
