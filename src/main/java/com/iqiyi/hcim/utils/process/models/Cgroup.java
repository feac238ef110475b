/*
 * Reads a process's cgroup file at construction through ProcFile and turns each line into a
 * ControlGroup, silently skipping lines whose parsing throws. getGroup then finds a group by
 * controller name, and the Parcel form carries the file data plus the parsed list.
 */
package com.iqiyi.hcim.utils.process.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 这个类是表示一个{@code /proc/[pid]/cgroup}文件并带有一些更便捷的方法
 * 来获取关于一个进程在Linux中的控制信息。
 */
public final class Cgroup extends ProcFile {

  public final ArrayList<ControlGroup> groups;

  public static Cgroup get(int pid) throws IOException {
    // Example: pid 42 reads /proc/42/cgroup; a missing file makes the read throw IOException.
    return new Cgroup(String.format("/proc/%d/cgroup", pid));
  }

  private Cgroup(String path) throws IOException {
    super(path);
    String[] lines = content.split("\n");
    groups = new ArrayList<>();
    for (String line : lines) {
      try {
        groups.add(new ControlGroup(line));
      } catch (Exception ignore) {
      }
    }
  }

  private Cgroup(Parcel in) {
    super(in);
    groups = in.createTypedArrayList(ControlGroup.CREATOR);
  }

  public ControlGroup getGroup(String subsystem) {
    for (ControlGroup group : groups) {
      // Matches whole names in the comma list: cpu,cpuacct matches cpu or cpuacct but not cpuac;
      // the first matching group wins, and null means no group matched.
      String[] subsystems = group.controllers.split(",");
      for (String controller : subsystems) {
        if (controller.equals(subsystem)) {
          return group;
        }
      }
    }
    return null;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    super.writeToParcel(out, flags);
    out.writeTypedList(this.groups);
  }
  public static final Parcelable.Creator<Cgroup> CREATOR
      = new Parcelable.Creator<Cgroup>() {
    @Override
    public Cgroup createFromParcel(Parcel in) {
      return new Cgroup(in);
    }

    @Override
    public Cgroup[] newArray(int size) {
      return new Cgroup[size];
    }
  };

}
