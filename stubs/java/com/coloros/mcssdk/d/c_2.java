/*
 * Stand-in for the Oppo push SDK (mcssdk, names as the app's code uses them): the callback of
 * registration and of alias, account, tag and status requests.
 */
package com.coloros.mcssdk.d;

import com.coloros.mcssdk.e.e_2;

import java.util.List;

public interface c_2 {
    void a(int code, String registerId);

    void a(int code);

    void a(int code, List<e_2> list);

    void b(int code, List<e_2> list);

    void c(int code, List<e_2> list);

    void d(int code, List<e_2> list);

    void e(int code, List<e_2> list);

    void f(int code, List<e_2> list);

    void g(int code, List<e_2> list);

    void h(int code, List<e_2> list);

    void i(int code, List<e_2> list);

    void a(int code, int status);

    void b(int code, int status);

    void b(int code, String value);
}
