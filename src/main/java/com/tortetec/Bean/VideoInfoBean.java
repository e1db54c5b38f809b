/*
 * An empty class: it declares no fields or methods.
 */
package com.tortetec.Bean;

public class VideoInfoBean {
}
