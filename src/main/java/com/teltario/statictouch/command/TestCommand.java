/*
 * Names five test commands: depth get/set and reset, initial-value and device-number reads, and
 * test start.
 */
package com.teltario.statictouch.command;

public enum  TestCommand {
    GET_AND_SET_DEEP,
    READ_INIT_VALUE,
    START_TEST,
    RESET_DEEP,
    READ_DEVICE_NUM
}
