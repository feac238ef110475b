/*
 * A File whose whole text is read once at construction, so content is a snapshot and length
 * reports its character count rather than the size on disk. The Parcel form carries the absolute
 * path and that text, so a copy rebuilt from a Parcel does not read the filesystem again.
 */
package com.iqiyi.hcim.utils.process.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 这个类是代表一个{@code /proc}下的任意文件，内容在创建时读入。
 */
public class ProcFile extends File implements Parcelable {

  protected static String readFile(String path) throws IOException {
    BufferedReader reader = null;
    try {
      StringBuilder output = new StringBuilder();
      reader = new BufferedReader(new FileReader(path));
      String line = reader.readLine();
      String separator = "";
      // Lines are joined with \n and no trailing newline is kept: a\nb\n becomes a\nb, and an
      // empty file gives an empty string.
      while (line != null) {
        output.append(separator).append(line);
        separator = "\n";
        line = reader.readLine();
      }
      return output.toString();
    } finally {
      // Closes the reader even when a read throws, and that exception still propagates to the
      // caller.
      if (reader != null) reader.close();
    }
  }

  public final String content;

  protected ProcFile(String path) throws IOException {
    super(path);
    content = readFile(path);
  }

  protected ProcFile(Parcel in) {
    super(in.readString());
    content = in.readString();
  }

  @Override
  public long length() {
    return content.length();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeString(getAbsolutePath());
    out.writeString(content);
  }

  public static final Parcelable.Creator<ProcFile> CREATOR
      = new Parcelable.Creator<ProcFile>() {
    @Override
    public ProcFile createFromParcel(Parcel in) {
      return new ProcFile(in);
    }

    @Override
    public ProcFile[] newArray(int size) {
      return new ProcFile[size];
    }
  };

}
