// Stand-in for the com.jzxiang.pickerview library (not on any registry here): only what the app calls.
package com.jzxiang.pickerview.data;

public enum Type {
    ALL
}
