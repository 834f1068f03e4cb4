package com.calvalor.recast.data;

public class UtilityIcon extends Asset {
}
