package com.yf.smart.weloopx.app.config;

/**
 * Screen events that screens hand to {@link AppConfig#handleEvent}.
 */
public enum AppEvent {
    /** The login screen was created. */
    activity_login_new,
    /** The hidden tap sequence on the login screen asks for the server choice. */
    on_show_spinner
}
