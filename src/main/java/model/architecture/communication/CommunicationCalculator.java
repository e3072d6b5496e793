package model.architecture.communication;

import java.util.HashMap;
import java.util.Map;

import model.architecture.ProcessorPair;

/**
 * Keeps the communication equation of each pool pair; a later equation for a pair replaces the
 * earlier one.
 */
public class CommunicationCalculator {
    private final Map<ProcessorPair, CommunicationEquation> commEquations = new HashMap<>();

    public void addCommEquation(ProcessorPair pair, CommunicationEquation equation) {
        commEquations.put(pair, equation);
    }
}
