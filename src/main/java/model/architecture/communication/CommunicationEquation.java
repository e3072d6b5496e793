package model.architecture.communication;

import hopes.cic.xml.TimeMetricType;

/**
 * Communication time between two pools as a quadratic in the data size:
 * secondPowerCoef * size^2 + firstPowerCoef * size + constant, in unit.
 */
public class CommunicationEquation {
    private final Double secondPowerCoef;
    private final Double firstPowerCoef;
    private final Double constant;
    private final TimeMetricType unit;

    public CommunicationEquation(Double secondPowerCoef, Double firstPowerCoef, Double constant, TimeMetricType unit) {
        this.secondPowerCoef = secondPowerCoef;
        this.firstPowerCoef = firstPowerCoef;
        this.constant = constant;
        this.unit = unit;
    }
}
