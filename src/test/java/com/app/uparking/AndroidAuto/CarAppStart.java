package com.app.uparking.AndroidAuto;

import com.app.uparking.TestSupport;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start of the Android Auto service (mvn test -Dtest=CarAppStart): the stand-in backend, MyCarAppService
 * in the car app testing host (CarHost); prints the templates of its first screens: before and after the member
 * logs in on the phone (who also adds a vehicle there), then the nearest lot's vehicle choice and details.
 * Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class CarAppStart {
    @Test
    public void start() throws Exception {
        TestSupport.backend();
        CarHost host = new CarHost();
        System.out.println("Allowed hosts: " + host.service.createHostValidator().getAllowedHosts().keySet());
        print(host);
        CarHost.phone(true);
        host.click("已登入");
        List<String> lots = host.shown().lines();
        print(host);
        host.click(lots.get(1).replaceAll(" \\|.*", ""));
        print(host.shown());
        host.click(host.lines().get(1));
        print(host);
    }

    private static void print(CarHost host) {
        System.out.println("In the car: " + host.top().getClass().getSimpleName());
        for (String line : host.lines()) System.out.println("  " + line);
    }
}
