package model.app;

import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Solves the balance equations of an SDF graph: on every channel, the source port rate times the
 * firings of the source equals the destination port rate times the firings of the destination.
 */
public class RepetitionVector {

    public static boolean isSDFgraphConsistent(SDFGraph graph) {
        return getRepetitionVector(graph) != null;
    }

    /**
     * The smallest positive firings of each actor, every connected part of the graph scaled on its
     * own, or null when the rates cannot balance. For rates 2 and 3 on a channel the source fires 3
     * times and the destination 2 times.
     */
    public static Map<Actor, Integer> getRepetitionVector(SDFGraph graph) {
        Map<Actor, BigInteger[]> firings = new HashMap<>(); // numerator, denominator
        Map<Actor, Integer> result = new HashMap<>();
        for (Actor start : graph.getActorList()) {
            if (firings.containsKey(start)) {
                continue;
            }
            List<Actor> part = new ArrayList<>();
            firings.put(start, new BigInteger[] { BigInteger.ONE, BigInteger.ONE });
            Deque<Actor> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                Actor actor = queue.poll();
                part.add(actor);
                List<Channel> channels = new ArrayList<>(actor.getSrcChannels());
                channels.addAll(actor.getDstChannels());
                for (Channel channel : channels) {
                    long srcRate = channel.getChanSrcPort().getPortRate();
                    long dstRate = channel.getChanDstPort().getPortRate();
                    if (srcRate <= 0 || dstRate <= 0) {
                        return null;
                    }
                    boolean forward = channel.getSrcActor() == actor;
                    Actor other = forward ? channel.getDstActor() : channel.getSrcActor();
                    BigInteger[] own = firings.get(actor);
                    // firings(dst) = firings(src) * srcRate / dstRate
                    BigInteger[] expected = reduce(own[0].multiply(BigInteger.valueOf(forward ? srcRate : dstRate)),
                            own[1].multiply(BigInteger.valueOf(forward ? dstRate : srcRate)));
                    BigInteger[] known = firings.get(other);
                    if (known == null) {
                        firings.put(other, expected);
                        queue.add(other);
                    } else if (!known[0].equals(expected[0]) || !known[1].equals(expected[1])) {
                        return null;
                    }
                }
            }
            BigInteger lcm = BigInteger.ONE;
            for (Actor actor : part) {
                BigInteger den = firings.get(actor)[1];
                lcm = lcm.multiply(den).divide(lcm.gcd(den));
            }
            BigInteger gcd = BigInteger.ZERO;
            for (Actor actor : part) {
                BigInteger[] f = firings.get(actor);
                gcd = gcd.gcd(f[0].multiply(lcm).divide(f[1]));
            }
            for (Actor actor : part) {
                BigInteger[] f = firings.get(actor);
                result.put(actor, f[0].multiply(lcm).divide(f[1]).divide(gcd).intValueExact());
            }
        }
        return result;
    }

    private static BigInteger[] reduce(BigInteger numerator, BigInteger denominator) {
        BigInteger gcd = numerator.gcd(denominator);
        return new BigInteger[] { numerator.divide(gcd), denominator.divide(gcd) };
    }
}
