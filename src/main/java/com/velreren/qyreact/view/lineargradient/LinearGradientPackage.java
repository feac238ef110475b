package com.velreren.qyreact.view.lineargradient;

/**
 * Registers the linear gradient view (BVLinearGradient) with React Native:
 * react-native-linear-gradient's package, under the name the host registers.
 */
public class LinearGradientPackage extends com.BV.LinearGradient.LinearGradientPackage {
}
