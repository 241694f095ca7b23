package com.ixmebex.login.net;

import com.ixmebex.analytics.network.entity.ResultBean;

import d.a.g_2;

import f.c0;

import i.s.k;
import i.s.n;
import i.s.q;
import i.s.t;
import i.s.w;

import java.util.Map;

public interface ApiServices {
    @n
    g_2<ResultBean> loginApi(
            @w String url, @t Map<String, Object> map
    );

    @k
    @n
    g_2<ResultBean> loginApiPost(
            @w String url, @q Map<String, c0> map
    );
}
