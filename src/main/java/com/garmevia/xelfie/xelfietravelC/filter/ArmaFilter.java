package com.garmevia.xelfie.xelfietravelC.filter;

/**
 * ARMA Filter.
 *
 */
public class ArmaFilter {

}
