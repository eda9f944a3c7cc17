package com.telnebex.tourist_culture2.infos;

/**
 * The server's answer to the position report (wap/near/csdwpl). Home reads nothing from it: the
 * report only has to reach the server before the home data is asked for.
 */
public class CityInfo {
}
