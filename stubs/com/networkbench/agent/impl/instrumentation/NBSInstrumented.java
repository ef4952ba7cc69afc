// Stand-in for the Tingyun APM agent: marks a class that the agent instruments.
package com.networkbench.agent.impl.instrumentation;

public @interface NBSInstrumented {
}
