package com.yf.lib.strava.entities;

import com.yf.lib.util.gson.IsGson;

import java.io.Serializable;

/**
 * Base of the sport records that are uploaded as JSON.
 */
public class UploadBaseEntity extends IsGson implements Serializable {
}
