CREATE ALIAS IF NOT EXISTS FROM_UNIXTIME FOR "org.gardavan.sengee.repository.mapper.function.H2FromUnixtime.fromUnixtime";
CREATE ALIAS IF NOT EXISTS UNIX_TIMESTAMP FOR "org.gardavan.sengee.repository.mapper.function.H2UnixTimestamp.unixTimestamp";
