package com.garralin.cloudquery_leader.util;

import h8.e_2;
import h8.g_2;
import h8.l_2;
import h8.o_2;
import h8.p_2;

import j8.a_2;

import qa.b_2;

public class RxJavaUtil {
    /**
     * Each call returns a new transformer, so T is bound separately for each use.
     */
    public static <T> g_2<T, T> flowableTransformerToMain() {
        return new g_2<T, T>() {
            @Override
            public b_2<T> a(e_2<T> upstream) {
                // 上游切换到工作线程执行，结果切回主线程
                return upstream.o(q8.a_2.b())
                        .j(a_2.a());
            }
        };
    }

    public static <T> p_2<T, T> transformerToMain() {
        // Each call returns a new transformer, so T is bound separately for each use.
        return new p_2<T, T>() {

            @Override
            public o_2<T> a(l_2<T> upstream) {
                // 上游切换到工作线程执行，结果切回主线程
                return upstream.G(q8.a_2.b())
                        .x(a_2.a());
            }
        };
    }
}
